/*
 * Declares the cluster resource as one shared definition that maps raw fields from two collection
 * commands onto named, typed, unit-tagged metrics. It derives four capacity metrics from those
 * fields and attaches the cluster's event definitions. Fields of Command.System supply identity,
 * configuration and per-tier capacity. Fields of Command.SystemStats supply CPU, cache,
 * throughput, operation-rate and delay figures. The private key constants below link the
 * field-based tier metrics to the aggregates that read them by string key, so a key renamed in one
 * place must still match the other. The instance name is taken from the value of the metric keyed
 * "name".
 */
package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.common.ExUnoCategory.CAPACITY
import com.garterel.exuno.common.ExUnoCategory.CPU
import com.garterel.exuno.common.ExUnoCategory.DETAILS
import com.garterel.exuno.common.ExUnoCategory.MEMORY
import com.garterel.exuno.common.ExUnoCategory.NETWORK
import com.garterel.exuno.common.ExUnoCategory.STATUS
import com.garterel.exuno.common.ExUnoUnit.MBS_PER_SECOND
import com.garterel.exuno.common.ExUnoUnit.MEBIBYTES
import com.garterel.exuno.common.ExUnoUnit.MILLISECONDS
import com.garterel.exuno.common.ExUnoUnit.MINUTES
import com.garterel.exuno.common.ExUnoUnit.OPS_PER_SECOND
import com.garterel.exuno.common.ExUnoUnit.PERCENT
import com.garterel.exuno.common.ExUnoUnit.SECONDS
import com.garterel.exuno.common.ExUnoUnit.UNITLESS
import com.garterel.exuno.definition.EventDefinition
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCMetricDefinition
import com.garterel.ibm.svc.definition.SVCMetricDefinition.Aggregate
import com.garterel.ibm.svc.definition.SVCResourceDefinition

/**
 * Metric key for the tier 0 capacity read from Command.System.Fields.Tier0Capacity. The same
 * string is the first input of the Sum that produces total_tier_capacity. The aggregate finds its
 * inputs by key alone, so using one constant for both places means a renamed key cannot leave the
 * sum pointing at a metric that no longer exists. Example: with tier 0 at 1000 MiB, tier 1 at
 * 2000, enterprise at 0 and nearline at 500, the sum is 3500 MiB.
 */
private const val tier0Capacity                 = "tier_0_flash_capacity"
/**
 * Key for the tier 0 free space read from Command.System.Fields.Tier0FreeSpace, and the first
 * input of the Sum that gives total_tier_free_space. Capacity keys and free-space keys feed two
 * separate sums. A free-space key placed in the capacity list, or the reverse, would still compile
 * but would skew both totals and every aggregate built on them.
 */
private const val tier0FreeSpace                = "tier_0_flash_free_space"
/**
 * Key for the tier 1 capacity from Command.System.Fields.Tier1Capacity, and the second entry in
 * the capacity Sum. The order of the four keys in that list does not change a sum. Each of the
 * four must name a metric defined in the Command.System block, and those entries use these same
 * constants rather than string literals.
 */
private const val tier1Capacity                 = "tier_1_flash_capacity"
/**
 * Key for the tier 1 free space from Command.System.Fields.Tier1FreeSpace, and the second input of
 * the free-space Sum. Like every tier capacity and free-space metric here, it is declared asFloat
 * in MEBIBYTES. The aggregates declare the same unit, so the summed, subtracted and compared
 * values all stay in MiB with no conversion step.
 */
private const val tier1FreeSpace                = "tier_1_flash_free_space"
/**
 * Key for the enterprise-tier capacity from Command.System.Fields.TierEnterpriseCapacity, and the
 * third input of the capacity Sum. The key string contains "flash", while the compressed-data
 * metric for this tier is keyed by the literal tier_enterprise_compressed_data_used. Only this
 * constant's value links the field metric to the Sum, so a change belongs here and not in one of
 * the two uses alone.
 */
private const val tierEnterpriseCapacity        = "tier_enterprise_flash_capacity"
/**
 * Key for the enterprise-tier free space from Command.System.Fields.TierEnterpriseFreeSpace, and
 * the third input of the free-space Sum. Example continuing the capacity figures: free space of
 * 200, 500, 0 and 100 MiB for tiers 0, 1, enterprise and nearline gives a total_tier_free_space of
 * 800 MiB.
 */
private const val tierEnterpriseFreeSpace       = "tier_enterprise_flash_free_space"
/**
 * Key for the nearline-tier capacity from Command.System.Fields.TierNearlineCapacity, and the last
 * of the four inputs of the capacity Sum. As with the enterprise key, the word "flash" sits in the
 * string, and the string is what the aggregate matches, not the display name given next to it.
 */
private const val tierNearlineCapacity          = "tier_nearline_flash_capacity"
/**
 * Key for the nearline-tier free space from Command.System.Fields.TierNearlineFreeSpace, and the
 * last input of the free-space Sum. The four capacity keys and four free-space keys pair up by
 * tier. Adding a tier means adding two field metrics and extending both lists, or the used-space
 * difference will compare totals taken over different tiers.
 */
private const val tierNearlineFreeSpace         = "tier_nearline_flash_free_space"
/**
 * Key of the first aggregate, the Sum of the four tier capacities. Two later aggregates also use
 * it as an input: it is the first operand of the Difference for total_tier_used_space and the
 * second operand of the Percent for capacity usage. Those aggregates therefore read another
 * aggregate's output rather than a raw field. Both name this key in their input list and again
 * inside their Operation, and the two mentions must agree.
 */
private const val totalTierCapacity             = "total_tier_capacity"
/**
 * Key of the Sum of the four tier free spaces, used again as the second operand of the Difference
 * for total_tier_used_space, whose own key is a literal. Taking capacity first and free space
 * second, in the order the operands are passed, the running example gives 3500 minus 800, or 2700
 * MiB used.
 */
private const val totalTierFreeSpace            = "total_tier_free_space"
/**
 * Key of the Percent aggregate over total_allocated_extent_capacity and total_tier_capacity. It is
 * the only aggregate here in PERCENT units and the only one with a static health threshold, 85.0.
 * The constant's name differs from its string, total_tier_capacity_usage, and the string is what
 * identifies the metric. Reading the operands in the order given, 2800 MiB allocated of the 3500
 * MiB total comes to 80 percent.
 */
private const val capacityUsage                 = "total_tier_capacity_usage"
/**
 * Holds the same string as the literal key of the field-based total_allocated_extent_capacity
 * metric in the Command.System block, which does not use this constant. The Percent aggregate
 * reaches that metric only through this string. The literal and the constant must therefore stay
 * identical, because changing just one leaves the aggregate without its first operand.
 */
private const val totalAllocatedExtentCapacity  = "total_allocated_extent_capacity"

/**
 * Built once, when this file's top-level properties are initialized, as a single fluent chain on
 * an SVCResourceDefinition for ResourceType.Cluster. The first withFieldBasedMetrics block reads
 * Command.System fields: id is the key metric, time_zone is marked asResourceGrouping and
 * console_ip asExternalIdentifier. The second block reads Command.SystemStats fields, all as
 * integers, and marks every throughput and operation-rate metric as a KPI but no delay metric. The
 * four aggregates follow and depend on keys from the first block. Three withEventDefinitions calls
 * then add one info event with a recommendation, plus two arrays spread from Cluster, split by
 * whether they carry error codes.
 */
val CLUSTER_DEFINITION =
    SVCResourceDefinition(ResourceType.Cluster)
        .withNameCalculationFunction(SVCResourceDefinition.NameCalculationFunction.MetricValueBased("name"))
        .withFieldBasedMetrics(
            Command.System,
                SVCMetricDefinition.FieldBased("id", "Id", Command.System.Fields.Id).asKey().asString().withCategory(DETAILS)
                    .withDescription("The ID of the Cluster."),
                SVCMetricDefinition.FieldBased("name", "Name", Command.System.Fields.Name).asString().asProperty().withCategory(DETAILS)
                    .withDescription("The name of the cluster."),
                SVCMetricDefinition.FieldBased("location", "Location", Command.System.Fields.Location).asEnum("local", "remote").withCategory(DETAILS)
                    .withDescription("The location of the system."),
                SVCMetricDefinition.FieldBased("partnership", "Partnership", Command.System.Fields.Partnership).asEnum("fully_configured", "partially_configured_local", "partially_configured_local_stopped", "not_present",
                        "fully_configured_stopped", "fully_configured_remote_stopped", "fully_configured_local_excluded", "fully_configured_remote_excluded", "fully_configured_exceeded", "").withCategory(DETAILS)
                    .withDescription("The type of partnership configured."),
                SVCMetricDefinition.FieldBased("total_pool_capacity", "Total Pool Capacity", Command.System.Fields.TotalPoolCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The total managed disk capacity."),
                SVCMetricDefinition.FieldBased("space_in_pool_groups", "Space In Pool Groups", Command.System.Fields.SpaceInPoolGrps).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The space allocated to the managed disk groups."),
                SVCMetricDefinition.FieldBased("space_allocated_to_virtual_disks", "Space Allocated To Virtual Disks", Command.System.Fields.SpaceAllocatedToVirtualDisks).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The amount of space allocated to virtual disks."),
                SVCMetricDefinition.FieldBased("total_free_space", "Total Free Space", Command.System.Fields.TotalFreeSpace).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY).asKpi()
                    .withDescription("The total free space."),
                SVCMetricDefinition.FieldBased("total_snapshot_capacity", "Total Snapshot Capacity", Command.System.Fields.TotalVirtualDiskcopyCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The total capacity of the related snapshots."),
                SVCMetricDefinition.FieldBased("total_used_capacity", "Total Used Capacity", Command.System.Fields.TotalUsedCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The total used capacity."),
                SVCMetricDefinition.FieldBased("total_overallocation", "Total Overallocation", Command.System.Fields.TotalOverallocation).asInteger().withUnits(PERCENT).withCategory(CAPACITY).asKpi()
                    .withDescription("The amount thin provisioned disks configured versus the total capacity."),
                SVCMetricDefinition.FieldBased("total_virtual_disk_capacity", "Total Virtual Disk Capacity", Command.System.Fields.TotalVirtualDiskCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The total virtual disk capacity."),
                SVCMetricDefinition.FieldBased("total_allocated_extent_capacity", "Total Allocated Extent Capacity", Command.System.Fields.TotalAllocatedExtentCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("The total allocated extent capacity."),
                SVCMetricDefinition.FieldBased("statistics_status", "Statistics Status", Command.System.Fields.StatisticsStatus).asString().withCategory(STATUS)
                    .withDescription("The statistics status."),
                SVCMetricDefinition.FieldBased("statistics_frequency", "Statistics Frequency", Command.System.Fields.StatisticsFrequency).asInteger().withUnits(UNITLESS).withCategory(DETAILS)
                    .withDescription("The frequency of statistics polling."),
                SVCMetricDefinition.FieldBased("locale", "Locale", Command.System.Fields.ClusterLocale).asString().asProperty().withCategory(DETAILS)
                    .withDescription("The locale of the cluster."),
                SVCMetricDefinition.FieldBased("time_zone", "Time Zone", Command.System.Fields.TimeZone).asString().asProperty().withCategory(DETAILS)
                    .withDescription("The time zone of the cluster.")
                    .asResourceGrouping(),
                SVCMetricDefinition.FieldBased("code_level", "Code Level", Command.System.Fields.CodeLevel).asString().asProperty().withCategory(DETAILS)
                    .withDescription("The version of the CLI tools being used."),
                SVCMetricDefinition.FieldBased("console_ip", "Console IP", Command.System.Fields.ConsoleIp).asString().asProperty().asExternalIdentifier().withCategory(DETAILS)
                    .withDescription("The IP address and port of the console."),
                SVCMetricDefinition.FieldBased("id_alias", "ID Alias", Command.System.Fields.IdAlias).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Specifies an alternate name that does not change the basic ID for the cluster."),
                SVCMetricDefinition.FieldBased("global_mirror_link_tolerance", "Global Mirror Link Tolerance", Command.System.Fields.GmLinkTolerance).asInteger().withUnits(SECONDS).withCategory(DETAILS)
                    .withDescription("The length of time for which an inadequate intersystem link is tolerated for a Global Mirror operation."),
                SVCMetricDefinition.FieldBased("global_mirror_inter_cluster_delay_simulation", "Global Mirror Inter Cluster Delay Simulation", Command.System.Fields.GmInterClusterDelaySimulation).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Specifies the intersystem delay simulation, which simulates the Global Mirror round trip delay between two systems."),
                SVCMetricDefinition.FieldBased("global_mirror_intra_cluster_delay_simulation", "Global Mirror Intra Cluster Delay Simulation", Command.System.Fields.GmIntraClusterDelaySimulation).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Specifies the intrasystem delay simulation, which simulates the Global Mirror round trip delay between two systems."),
                SVCMetricDefinition.FieldBased("global_mirror_maximum_host_delay", "Global Mirror Maximum Host Delay", Command.System.Fields.GmMaxHostDelay).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Specifies the maximum time delay at which the Global Mirror link tolerance timer starts counting down."),
                SVCMetricDefinition.FieldBased("email_state", "Email State", Command.System.Fields.EmailState).asEnum("running", "stopped", "invalid").withCategory(DETAILS)
                    .withDescription("The state of the email service."),
                SVCMetricDefinition.FieldBased("layer", "Layer", Command.System.Fields.Layer).asEnum("replication", "storage").withCategory(DETAILS)
                    .withDescription("The value can be either:\n* replication, which means the cluster can create partnerships.\n* storage (default), which means the cluster can present storage."),
                SVCMetricDefinition.FieldBased("remote_copy_buffer_size", "Remote Copy Buffer Size", Command.System.Fields.RcBufferSize).asInteger().withUnits(UNITLESS).withCategory(DETAILS)
                    .withDescription("Indicates the resource buffer size that is assigned for Metro Mirror, Global Mirror, and HyperSwap Copy Services."),
                SVCMetricDefinition.FieldBased("compression_active", "Compression Active", Command.System.Fields.CompressionActive).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates whether there are any compressed volume copies in the cluster."),
                SVCMetricDefinition.FieldBased("compression_virtual_capacity", "Compression Virtual Capacity", Command.System.Fields.CompressionVirtualCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the total virtual capacity for all compressed volume copies in the cluster. This value is in unsigned decimal format."),
                SVCMetricDefinition.FieldBased("compression_compressed_capacity", "Compression Compressed Capacity", Command.System.Fields.CompressionCompressedCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the total used capacity for all compressed volume copies in the cluster. This value is in unsigned decimal format."),
                SVCMetricDefinition.FieldBased("compression_uncompressed_capacity", "Compression Uncompressed Capacity", Command.System.Fields.CompressionUncompressedCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the total uncompressed used capacity for all compressed volume copies in the cluster. This value is in unsigned decimal format."),
                SVCMetricDefinition.FieldBased("cache_prefetch", "Cache Prefetch", Command.System.Fields.CachePrefetch).asBoolean().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates whether cache prefetching is enabled across the cluster."),
                SVCMetricDefinition.FieldBased("compression_destage_mode_enabled", "Compression Destage Mode Enabled", Command.System.Fields.CompressionDestageMode).asBoolean().asProperty().withCategory(DETAILS)
                    .withDescription("Whether compression destage mode is enabled."),
                SVCMetricDefinition.FieldBased("local_fibre_channel_port_mask", "Local Fibre Channel Port Mask", Command.System.Fields.LocalFcPortMask).asString().asProperty().withUnits(UNITLESS).withCategory(DETAILS)
                    .withDescription("Indicates the Fibre Channel (FC) input/output (I/O) ports that a system can use for node-to-node communications on a local system if those FC I/O ports exist on a node. The value is 64 binary bits."),
                SVCMetricDefinition.FieldBased("partner_fibre_channel_port_mask", "Partner Fibre Channel Port Mask", Command.System.Fields.PartnerFcPortMask).asString().asProperty().withUnits(UNITLESS).withCategory(DETAILS)
                    .withDescription("Indicates the FC I/O ports that a system can use for system-to-system communications on a partner system if those FC I/O ports exist on a node. The value is 64 binary bits."),
                SVCMetricDefinition.FieldBased("topology", "Topology", Command.System.Fields.Topology).asEnum("standard", "stretched", "hyperswap").withCategory(DETAILS)
                    .withDescription("The ${ResourceType.Cluster.labelSingular} topology."),
                SVCMetricDefinition.FieldBased("topology_status", "Topology Status", Command.System.Fields.TopologyStatus).asEnum("dual_site", "recovered_site_1", "recovered_site_2").withCategory(STATUS)
                    .withDescription("The ${ResourceType.Cluster.labelSingular} topology status."),
                SVCMetricDefinition.FieldBased("remote_copy_authentication_method", "Remote Copy Authentication Method", Command.System.Fields.RcAuthMethod).asString().asProperty().withCategory(DETAILS)
                    .withDescription("The type of remote copy authentication method used."),
                SVCMetricDefinition.FieldBased("virtual_disk_protection_time", "Virtual Disk Protection Time", Command.System.Fields.VirtualDiskProtectionTime).asInteger().withUnits(MINUTES).withCategory(DETAILS)
                    .withDescription("Indicates the virtual disk protection time (whether volume protection is enabled or not enabled). The value must be a number from 15 (default) to 1440."),
                SVCMetricDefinition.FieldBased("virtual_disk_protection_enabled", "Virtual Disk Protection Enabled", Command.System.Fields.VirtualDiskProtectionEnabled).asBoolean().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates whether virtual disk protection is enabled or disabled for a system."),
                SVCMetricDefinition.FieldBased("product_name", "Product Name", Command.System.Fields.ProductName).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates the product name (an alphanumeric string of no more than 62 characters)."),
                SVCMetricDefinition.FieldBased("offloaded_data_transfer_enabled", "Offloaded Data Transfer Enabled", Command.System.Fields.Odx).asBoolean().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates whether offloaded data transfer (ODX) is enabled or disabled."),
                SVCMetricDefinition.FieldBased("maximum_replication_delay", "Maximum Replication Delay", Command.System.Fields.MaxReplicationDelay).asInteger().withUnits(UNITLESS).withCategory(NETWORK)
                    .withDescription("Indicates the value for maximum replication delay. This is a numeric value from 0 to 360."),
                SVCMetricDefinition.FieldBased("partnership_exclusion_threshold", "Partnership Exclusion Threshold", Command.System.Fields.PartnershipExclusionThreshold).asInteger().withUnits(UNITLESS).withCategory(DETAILS)
                    .withDescription("Indicates the partnership exclusion threshold value. This is a numeric value from 30 to 315."),
                SVCMetricDefinition.FieldBased("gen_1_compatibility_mode_enabled", "Gen1 Compatibility Mode Enabled", Command.System.Fields.Gen1CompatibilityModeEnabled).asBoolean().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates whether a system is compatible with a downlevel system (such as a Storwize V7000 Gen1 ) system."),
                SVCMetricDefinition.FieldBased("ibm_customer_number", "IBM Customer Number", Command.System.Fields.IbmCustomer).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates the IBM customer number."),
                SVCMetricDefinition.FieldBased("ibm_component", "IBM Component", Command.System.Fields.IbmComponent).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates the component."),
                SVCMetricDefinition.FieldBased("ibm_country", "IBM Country", Command.System.Fields.IbmCountry).asString().asProperty().withCategory(DETAILS)
                    .withDescription("Indicates the country."),
                SVCMetricDefinition.FieldBased("tier_0_flash_compressed_data_used", "Tier 0 Flash Compressed Data Used", Command.System.Fields.Tier0FlashCompressedDataUsed).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the capacity of compressed data used on the flash tier 0 storage tier. The value must be a number with two decimal places."),
                SVCMetricDefinition.FieldBased("tier_1_flash_compressed_data_used", "Tier 1 Flash Compressed Data Used", Command.System.Fields.Tier1FlashCompressedDataUsed).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the capacity of compressed data used on the flash tier 1 storage tier. The value must be a number with two decimal places."),
                SVCMetricDefinition.FieldBased("tier_enterprise_compressed_data_used", "Tier Enterprise Compressed Data Used", Command.System.Fields.TierEnterpriseCompressedDataUsed).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the capacity of compressed data used on the tier 2 enterprise storage tier. The value must be a number with two decimal places."),
                SVCMetricDefinition.FieldBased("tier_nearline_compressed_data_used", "Tier Nearline Compressed Data Used", Command.System.Fields.TierNearlineCompressedDataUsed).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the capacity of compressed data used on the tier 3 nearline storage tier. The value must be a number with two decimal places."),
                SVCMetricDefinition.FieldBased(tier0Capacity, "Tier 0 Flash Capacity", Command.System.Fields.Tier0Capacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier 0 flash storage total capacity."),
                SVCMetricDefinition.FieldBased(tier0FreeSpace, "Tier 0 Flash Free Space", Command.System.Fields.Tier0FreeSpace).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier 0 flash free space."),
                SVCMetricDefinition.FieldBased(tier1Capacity, "Tier 1 Flash Capacity", Command.System.Fields.Tier1Capacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier 1 flash storage total capacity."),
                SVCMetricDefinition.FieldBased(tier1FreeSpace, "Tier 1 Flash Free Space", Command.System.Fields.Tier1FreeSpace).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier 1 flash free space."),
                SVCMetricDefinition.FieldBased(tierEnterpriseCapacity, "Tier Enterprise Flash Capacity", Command.System.Fields.TierEnterpriseCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier enterprise storage total capacity."),
                SVCMetricDefinition.FieldBased(tierEnterpriseFreeSpace, "Tier Enterprise Flash Free Space", Command.System.Fields.TierEnterpriseFreeSpace).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier enterprise free space."),
                SVCMetricDefinition.FieldBased(tierNearlineCapacity, "Tier Nearline Flash Capacity", Command.System.Fields.TierNearlineCapacity).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier nearline storage total capacity."),
                SVCMetricDefinition.FieldBased(tierNearlineFreeSpace, "Tier Nearline Flash Free Space", Command.System.Fields.TierNearlineFreeSpace).asFloat().withUnits(MEBIBYTES).withCategory(CAPACITY)
                    .withDescription("Indicates the Tier nearline free space.")
        )
        .withFieldBasedMetrics(
            Command.SystemStats,
                SVCMetricDefinition.FieldBased("compression_allocated_cpu", "Compression Allocated CPU", Command.SystemStats.Fields.CompressionCpuPc).asInteger().withUnits(PERCENT).withCategory(CPU)
                    .withDescription("Displays the allocated CPU capacity utilized for compression."),
                SVCMetricDefinition.FieldBased("system_allocated_cpu", "System Allocated CPU", Command.SystemStats.Fields.CpuPc).asInteger().withUnits(PERCENT).withCategory(CPU)
                    .withDescription("Displays the allocated CPU capacity utilized for the cluster."),
                SVCMetricDefinition.FieldBased("fibre_channel_data_transferred", "Fibre Channel Data Transferred", Command.SystemStats.Fields.FcMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total data transferred per time unit for Fibre Channel traffic on the system. This value includes host I/O and any bandwidth that is used for communication within the system."),
                SVCMetricDefinition.FieldBased("fibre_channel_io_operations", "Fibre Channel IO Operations", Command.SystemStats.Fields.FcIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total input/output (I/O) operations transferred per time unit for Fibre Channel traffic on the system. This value includes host I/O and any bandwidth that is used for communication within the system."),
                SVCMetricDefinition.FieldBased("sas_data_transferred", "SAS Data Transferred", Command.SystemStats.Fields.SasMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total data transferred per time unit for serial-attached SCSI (SAS) traffic on the system. This value includes host I/O and bandwidth that is used for background RAID activity."),
                SVCMetricDefinition.FieldBased("sas_io_operations", "SAS IO Operations", Command.SystemStats.Fields.SasIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total I/O operations transferred per time unit for SAS traffic on the system. This value includes host I/O and bandwidth that is used for background RAID activity."),
                SVCMetricDefinition.FieldBased("iscsi_data_transferred", "ISCSI Data Transferred", Command.SystemStats.Fields.IscsiMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total data transferred per time unit for iSCSI traffic on the system."),
                SVCMetricDefinition.FieldBased("iscsi_io_operations", "ISCSI IO Operations", Command.SystemStats.Fields.IscsiIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total I/O operations transferred per time unit for iSCSI traffic on the system."),
                SVCMetricDefinition.FieldBased("write_cache_usage", "Write Cache Usage", Command.SystemStats.Fields.WriteCachePc).asInteger().withUnits(PERCENT).withCategory(MEMORY)
                    .withDescription("Displays the usage of the write cache for the node."),
                SVCMetricDefinition.FieldBased("total_cache_usage", "Total Cache Usage", Command.SystemStats.Fields.TotalCachePc).asInteger().withUnits(PERCENT).withCategory(MEMORY)
                    .withDescription("Displays the total usage for both the read and write cache for the node."),
                SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_volumes", "Read and Write Data Transferred to Volumes", Command.SystemStats.Fields.VirtualDiskMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read and write operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_volumes", "Read and Write IO Operations to Volumes", Command.SystemStats.Fields.VirtualDiskIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_delay_to_volumes", "Read and Write Delay to Volumes", Command.SystemStats.Fields.VirtualDiskMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read and write requests to volumes over the sample period."),
                SVCMetricDefinition.FieldBased("read_data_transferred_to_volumes", "Read Data Transferred to Volumes", Command.SystemStats.Fields.VirtualDiskRMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("read_io_operations_to_volumes", "Read IO Operations to Volumes", Command.SystemStats.Fields.VirtualDiskRIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("read_delay_to_volumes", "Read Delay to Volumes", Command.SystemStats.Fields.VirtualDiskRMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read requests to volumes over the sample period."),
                SVCMetricDefinition.FieldBased("write_data_transferred_to_volumes", "Write Data Transferred to Volumes", Command.SystemStats.Fields.VirtualDiskWMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for write operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("write_io_operations_to_volumes", "Write IO Operations to Volumes", Command.SystemStats.Fields.VirtualDiskWIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to volumes during the sample period."),
                SVCMetricDefinition.FieldBased("write_delay_to_volumes", "Write Delay to Volumes", Command.SystemStats.Fields.VirtualDiskWMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to write requests to volumes over the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_management_disks", "Read and Write Data Transferred to Management Disks", Command.SystemStats.Fields.PoolMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read and write operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_management_disks", "Read and Write IO Operations to Management Disks", Command.SystemStats.Fields.PoolIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_delay_to_management_disks", "Read and Write Delay to Management Disks", Command.SystemStats.Fields.PoolMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read and write requests to MDisks over the sample period."),
                SVCMetricDefinition.FieldBased("read_data_transferred_to_management_disks", "Read Data Transferred to Management Disks", Command.SystemStats.Fields.PoolRMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("read_io_operations_to_management_disks", "Read IO Operations to Management Disks", Command.SystemStats.Fields.PoolRIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("read_delay_to_management_disks", "Read Delay to Management Disks", Command.SystemStats.Fields.PoolRMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read requests to MDisks over the sample period."),
                SVCMetricDefinition.FieldBased("write_data_transferred_to_management_disks", "Write Data Transferred to Management Disks", Command.SystemStats.Fields.PoolWMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for write operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("write_io_operations_to_management_disks", "Write IO Operations to Management Disks", Command.SystemStats.Fields.PoolWIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to MDisks during the sample period."),
                SVCMetricDefinition.FieldBased("write_delay_to_management_disks", "Write Delay to Management Disks", Command.SystemStats.Fields.PoolWMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to write requests to MDisks over the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_drives", "Read and Write Data Transferred to Drives", Command.SystemStats.Fields.DriveMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read and write operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_drives", "Read and Write IO Operations to Drives", Command.SystemStats.Fields.DriveIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("read_and_write_delay_to_drives", "Read and Write Delay to Drives", Command.SystemStats.Fields.DriveMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read and write requests to drives over the sample period."),
                SVCMetricDefinition.FieldBased("read_data_transferred_to_drives", "Read Data Transferred to Drives", Command.SystemStats.Fields.DriveRMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for read operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("read_io_operations_to_drives", "Read IO Operations to Drives", Command.SystemStats.Fields.DriveRIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("read_delay_to_drives", "Read Delay to Drives", Command.SystemStats.Fields.DriveRMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to read requests to drives over the sample period."),
                SVCMetricDefinition.FieldBased("write_data_transferred_to_drives", "Write Data Transferred to Drives", Command.SystemStats.Fields.DriveWMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for write operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("write_io_operations_to_drives", "Write IO Operations to Drives", Command.SystemStats.Fields.DriveWIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to drives during the sample period."),
                SVCMetricDefinition.FieldBased("write_delay_to_drives", "Write Delay to Drives", Command.SystemStats.Fields.DriveWMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time that the cluster takes to respond to write requests to drives over the sample period."),
                SVCMetricDefinition.FieldBased("ip_replication_data_transferred", "IP Replication Data Transferred", Command.SystemStats.Fields.IplinkMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the total data transferred per time unit for Internet Protocol (IP) replication traffic on the system. This value does not include iSCSI host input/output (I/O) operations."),
                SVCMetricDefinition.FieldBased("ip_replication_link_compressed_data_transferred", "IP Replication Link Compressed Data Transferred", Command.SystemStats.Fields.IplinkCompMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average compressed data transferred per time unit over the IP replication link during the sample period."),
                SVCMetricDefinition.FieldBased("ip_partnership_io_operations", "IP Partnership IO Operations", Command.SystemStats.Fields.IplinkIo).asInteger().withUnits(OPS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("The total input/output (I/O) operations transferred per time unit for IP partnership traffic on the system. This value does not include Internet Small Computer System Interface (iSCSI) host I/O operations."),
                SVCMetricDefinition.FieldBased("cloud_upload_data_transferred", "Cloud Upload Data Transferred", Command.SystemStats.Fields.CloudUpMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred per time unit for upload operations to a cloud account during the sample period."),
                SVCMetricDefinition.FieldBased("cloud_upload_delay", "Cloud Upload Delay", Command.SystemStats.Fields.CloudUpMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time it takes for the cluster to respond to upload requests to a cloud account during the sample period."),
                SVCMetricDefinition.FieldBased("cloud_download_data_transferred", "Cloud Download Data Transferred", Command.SystemStats.Fields.CloudDownMb).asInteger().withUnits(MBS_PER_SECOND).withCategory(NETWORK).asKpi()
                    .withDescription("Displays the average data transferred for download operations to a cloud account during the sample period."),
                SVCMetricDefinition.FieldBased("cloud_download_delay", "Cloud Download Delay", Command.SystemStats.Fields.CloudDownMs).asInteger().withUnits(MILLISECONDS).withCategory(NETWORK)
                    .withDescription("Displays the average amount of time it takes for the cluster to respond to download requests to a cloud account during the sample period.")
        )
        .withAggregatedMetrics(
            Aggregate(totalTierCapacity,            "Total Tier Capacity",      listOf(tier0Capacity, tier1Capacity, tierEnterpriseCapacity, tierNearlineCapacity),      Aggregate.Operation.Sum)                .withCategory(CAPACITY).withUnits(MEBIBYTES).asKpi(),
            Aggregate(totalTierFreeSpace,           "Total Tier Free Space",    listOf(tier0FreeSpace, tier1FreeSpace, tierEnterpriseFreeSpace, tierNearlineFreeSpace),  Aggregate.Operation.Sum)                .withCategory(CAPACITY).withUnits(MEBIBYTES).asKpi(),
            Aggregate("total_tier_used_space",      "Total Tier Used Space",    listOf(totalTierCapacity, totalTierFreeSpace),                                            Aggregate.Operation.Difference(totalTierCapacity, totalTierFreeSpace)).withCategory(CAPACITY).withUnits(MEBIBYTES).asKpi(),
            Aggregate(capacityUsage,                "Total Tier Capacity Usage", listOf(totalAllocatedExtentCapacity, totalTierCapacity),                                         Aggregate.Operation.Percent(totalAllocatedExtentCapacity, totalTierCapacity)).withCategory(CAPACITY).withUnits(PERCENT).asKpi().healthBelowStaticThreshold(85.0)
        )
        .withEventDefinitions(
            EventDefinition("io_statistics_disabled", "IO Statistics Disabled")
                    .asInfo()
                    .withRecommendation(Cluster.IO_STATISTICS_DISABLED_RECOMMENDATION)
        )
        .withEventDefinitions(*Cluster.clusterEventDefinitionsWithErrorCodes)
        .withEventDefinitions(*Cluster.clusterEventDefinitionsWithoutErrorCodes)
