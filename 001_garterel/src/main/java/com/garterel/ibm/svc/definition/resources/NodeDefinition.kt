/*
 * Builds the one resource definition for storage nodes by chaining builder calls on an
 * SVCResourceDefinition for ResourceType.Node. It first sets how a node gets its display name:
 * from the value of the metric whose id is held in NAME_METRIC. It then adds two batches of
 * field-based metrics, each tied to the command whose output fields it reads. The Command.Node
 * batch holds identity, status and descriptive details. The Command.NodeStats batch holds CPU,
 * cache, throughput, operation-rate and delay figures. Each metric entry pairs a snake_case id and
 * a display label with a command field, then adds its value type, flags, category, units and
 * description through further chained calls.
 */
package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCMetricDefinition
import com.garterel.ibm.svc.definition.SVCResourceDefinition

/**
 * This is the id handed to MetricValueBased, so it must stay equal to the id of the Name metric
 * declared under Command.Node. That entry writes its own "name" literal instead of using this
 * constant, so renaming either one means renaming the other to keep them matched. Being private,
 * the constant is visible only in this file.
 */
private const val NAME_METRIC = "name"

/**
 * In the Command.Node batch, both id and name are marked asKey. world_wide_port_name and
 * iscsi_name are the only entries marked asExternalIdentifier, and io_group_name is the only one
 * marked asResourceGrouping. Most other detail fields are flagged asProperty, but status and
 * is_a_configuration_node are not. In the Command.NodeStats batch every value is an integer with
 * units. Each MBS_PER_SECOND and OPS_PER_SECOND metric is also marked asKpi, while the PERCENT cpu
 * and cache metrics and the MILLISECONDS delay metrics are not. For example,
 * read_data_transferred_to_volumes is a KPI but read_delay_to_volumes is not. A new rate metric
 * should follow this pattern.
 */
val NODE_DEFINITION =
        SVCResourceDefinition(ResourceType.Node).withNameCalculationFunction(SVCResourceDefinition.NameCalculationFunction.MetricValueBased(NAME_METRIC))
                .withFieldBasedMetrics(
                        Command.Node,
                        // Object Properties
                        SVCMetricDefinition.FieldBased("id", "ID", Command.Node.Fields.Id).asKey().asInteger().withDescription("Unique ID for this node."),
                        SVCMetricDefinition.FieldBased("name", "Name", Command.Node.Fields.Name).asString().asKey().withDescription("The name of the node."),
                        SVCMetricDefinition.FieldBased(
                                "ups_serial_number",
                                "UPS Serial Number",
                                Command.Node.Fields.UpsSerialNumber
                        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription("The serial number for the UPS."),
                        SVCMetricDefinition.FieldBased("world_wide_port_name", "World Wide Port Name", Command.Node.Fields.Wwnn)
                                .asString().asProperty().asExternalIdentifier().withCategory(ExUnoCategory.DETAILS).withDescription("The World Wide Port Name of the node."),
                        SVCMetricDefinition.FieldBased("status", "status", Command.Node.Fields.Status).asString().withCategory(ExUnoCategory.STATUS).withDescription("The last known status of the node."),
                        SVCMetricDefinition.FieldBased("io_group_id", "IO Group ID", Command.Node.Fields.IoGroupId).asInteger()
                                .asProperty().withCategory(ExUnoCategory.DETAILS).withDescription("The I/O group of the node."),
                        SVCMetricDefinition.FieldBased("io_group_name", "IO Group Name", Command.Node.Fields.IoGroupName).asString().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The name of the I/O group in the node.").asResourceGrouping(),
                        SVCMetricDefinition.FieldBased(
                                "is_a_configuration_node",
                                "Is a Configuration Node",
                                Command.Node.Fields.ConfigNode
                        ).asBoolean().withCategory(ExUnoCategory.DETAILS).withDescription("Indicates if the node is a configuration node."),
                        SVCMetricDefinition.FieldBased(
                                "ups_id",
                                "UPS ID",
                                Command.Node.Fields.UpsUniqueId
                        ).asString().asProperty().withCategory(ExUnoCategory.DETAILS).withDescription("The unique id of the UPS."),
                        SVCMetricDefinition.FieldBased("hardware_type", "Hardware Type", Command.Node.Fields.Hardware).asString().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The hardware type (for example, CG8)."),
                        SVCMetricDefinition.FieldBased("iscsi_name", "ISCSI Name", Command.Node.Fields.IscsiName).asString().asProperty().asExternalIdentifier()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The ISCSI name."),
                        SVCMetricDefinition.FieldBased("iscsi_alias", "ISCSI Alias", Command.Node.Fields.IscsiAlias).asString().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The ISCSI alias."),
                        SVCMetricDefinition.FieldBased("panel_name", "Panel Name", Command.Node.Fields.PanelName).asString().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The panel name."),
                        SVCMetricDefinition.FieldBased("site_id", "Site ID", Command.Node.Fields.SiteId).asInteger().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The site node ID."),
                        SVCMetricDefinition.FieldBased("site_name", "Site Name", Command.Node.Fields.SiteName).asString().asProperty()
                                .withCategory(ExUnoCategory.DETAILS).withDescription("The site name.")
                )
                .withFieldBasedMetrics(
                        Command.NodeStats,
                        SVCMetricDefinition.FieldBased("compressed_allocated_cpu", "Compressed Allocated CPU", Command.NodeStats.Fields.CompressionCpuPc)
                                .asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.CPU).withDescription("Displays the usage of allocated CPU capacity utilized for compression."),
                        SVCMetricDefinition.FieldBased("system_allocated_cpu", "System Allocated CPU", Command.NodeStats.Fields.CpuPc)
                                .asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.CPU).withDescription("Displays the usage of allocated CPU capacity utilized for the system."),
                        SVCMetricDefinition.FieldBased("fibre_channel_data_transferred", "Fibre Channel Data Transferred", Command.NodeStats.Fields.FcMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total data transferred per time unit for Fibre Channel traffic on the system. This value includes host I/O and any bandwidth that is used for communication within the system."),
                        SVCMetricDefinition.FieldBased("fibre_channel_io_operations", "Fibre Channel IO Operations", Command.NodeStats.Fields.FcIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total input/output (I/O) operations transferred per time unit for Fibre Channel traffic on the system. This value includes host I/O and any bandwidth that is used for communication within the system."),
                        SVCMetricDefinition.FieldBased("sas_data_transferred", "SAS Data Transferred", Command.NodeStats.Fields.SasMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total data transferred per time unit for serial-attached SCSI (SAS) traffic on the system. This value includes host I/O and bandwidth that is used for background RAID activity."),
                        SVCMetricDefinition.FieldBased("sas_io_operations", "SAS IO Operations", Command.NodeStats.Fields.SasIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total I/O operations transferred per time unit for SAS traffic on the system. This value includes host I/O and bandwidth that is used for background RAID activity."),
                        SVCMetricDefinition.FieldBased("iscsi_data_transferred", "ISCSI Data Transferred", Command.NodeStats.Fields.IscsiMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total data transferred per time unit for iSCSI traffic on the system."),
                        SVCMetricDefinition.FieldBased("iscsi_io_operations", "ISCSI IO Operations", Command.NodeStats.Fields.IscsiIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total I/O operations transferred per time unit for iSCSI traffic on the system."),
                        SVCMetricDefinition.FieldBased("write_cache_usage", "Write Cache Usage", Command.NodeStats.Fields.WriteCachePc)
                                .asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.MEMORY).withDescription("Displays the usage of the write cache for the node."),
                        SVCMetricDefinition.FieldBased("total_cache_usage", "Total Cache Usage", Command.NodeStats.Fields.TotalCachePc)
                                .asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.MEMORY).withDescription("Displays the total usage for both the read and write cache for the node."),

                        // Volumes
                        SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_volumes", "Read and Write Data Transferred to Volumes", Command.NodeStats.Fields.VirtualDiskMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read and write operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_volumes", "Read and Write IO Operations to Volumes", Command.NodeStats.Fields.VirtualDiskIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_delay_to_volumes", "Read and Write Delay to Volumes", Command.NodeStats.Fields.VirtualDiskMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read and write requests to volumes over the sample period."),
                        SVCMetricDefinition.FieldBased("read_data_transferred_to_volumes", "Read Data Transferred to Volumes", Command.NodeStats.Fields.VirtualDiskRMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("read_io_operations_to_volumes", "Read IO Operations to Volumes", Command.NodeStats.Fields.VirtualDiskRIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("read_delay_to_volumes", "Read Delay to Volumes", Command.NodeStats.Fields.VirtualDiskRMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read requests to volumes over the sample period."),
                        SVCMetricDefinition.FieldBased("write_data_transferred_to_volumes", "Write Data Transferred to Volumes", Command.NodeStats.Fields.VirtualDiskWMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for write operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("write_io_operations_to_volumes", "Write IO Operations to Volumes", Command.NodeStats.Fields.VirtualDiskWIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to volumes during the sample period."),
                        SVCMetricDefinition.FieldBased("write_delay_to_volumes", "Write Delay to Volumes", Command.NodeStats.Fields.VirtualDiskWMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to write requests to volumes over the sample period."),

                        // MDisks
                        SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_management_disks", "Read and Write Data Transferred to Management Disks", Command.NodeStats.Fields.PoolMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read and write operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_management_disks", "Read and Write IO Operations to Management Disks", Command.NodeStats.Fields.PoolIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_delay_to_management_disks", "Read and Write Delay to Management Disks", Command.NodeStats.Fields.PoolMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read and write requests to MDisks over the sample period."),
                        SVCMetricDefinition.FieldBased("read_data_transferred_to_management_disks", "Read Data Transferred to Management Disks", Command.NodeStats.Fields.PoolRMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("read_io_operations_to_management_disks", "Read IO Operations to Management Disks", Command.NodeStats.Fields.PoolRIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("read_delay_to_management_disks", "Read Delay to Management Disks", Command.NodeStats.Fields.PoolRMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read requests to MDisks over the sample period."),
                        SVCMetricDefinition.FieldBased("write_data_transferred_to_management_disks", "Write Data Transferred to Management Disks", Command.NodeStats.Fields.PoolWMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for write operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("write_io_operations_to_management_disks", "Write IO Operations to Management Disks", Command.NodeStats.Fields.PoolWIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to MDisks during the sample period."),
                        SVCMetricDefinition.FieldBased("write_delay_to_management_disks", "Write Delay to Management Disks", Command.NodeStats.Fields.PoolWMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to write requests to MDisks over the sample period."),

                        // Drives
                        SVCMetricDefinition.FieldBased("read_and_write_data_transferred_to_drives", "Read and Write Data Transferred to Drives", Command.NodeStats.Fields.DriveMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read and write operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_io_operations_to_drives", "Read and Write IO Operations to Drives", Command.NodeStats.Fields.DriveIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read and write operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("read_and_write_delay_to_drives", "Read and Write Delay to Drives", Command.NodeStats.Fields.DriveMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read and write requests to drives over the sample period."),
                        SVCMetricDefinition.FieldBased("read_data_transferred_to_drives", "Read Data Transferred to Drives", Command.NodeStats.Fields.DriveRMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for read operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("read_io_operations_to_drives", "Read IO Operations to Drives", Command.NodeStats.Fields.DriveRIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for read operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("read_delay_to_drives", "Read Delay to Drives", Command.NodeStats.Fields.DriveRMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to read requests to drives over the sample period."),
                        SVCMetricDefinition.FieldBased("write_data_transferred_to_drives", "Write Data Transferred to Drives", Command.NodeStats.Fields.DriveWMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for write operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("write_io_operations_to_drives", "Write IO Operations to Drives", Command.NodeStats.Fields.DriveWIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average amount of I/O operations transferred per time unit for write operations to drives during the sample period."),
                        SVCMetricDefinition.FieldBased("write_delay_to_drives", "Write Delay to Drives", Command.NodeStats.Fields.DriveWMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time that the system takes to respond to write requests to drives over the sample period."),

                        // Replication/Cloud
                        SVCMetricDefinition.FieldBased("ip_replication_data_transferred", "IP Replication Data Transferred", Command.NodeStats.Fields.IplinkMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the total data transferred per time unit for Internet Protocol (IP) replication traffic on the system. This value does not include iSCSI host input/output (I/O) operations."),
                        SVCMetricDefinition.FieldBased("ip_replication_link_compressed_data_transferred", "IP Replication Link Compressed Data Transferred", Command.NodeStats.Fields.IplinkCompMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average compressed data transferred per time unit over the IP replication link during the sample period."),
                        SVCMetricDefinition.FieldBased("ip_partnership_io_operations", "IP Partnership IO Operations", Command.NodeStats.Fields.IplinkIo)
                                .asInteger().withUnits(ExUnoUnit.OPS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("The total input/output (I/O) operations transferred per time unit for IP partnership traffic on the system. This value does not include Internet Small Computer System Interface (iSCSI) host I/O operations."),

                        SVCMetricDefinition.FieldBased("cloud_upload_data_transferred", "Cloud Upload Data Transferred", Command.NodeStats.Fields.CloudUpMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred per time unit for upload operations to a cloud account during the sample period."),
                        SVCMetricDefinition.FieldBased("cloud_upload_delay", "Cloud Upload Delay", Command.NodeStats.Fields.CloudUpMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time it takes for the system to respond to upload requests to a cloud account during the sample period."),
                        SVCMetricDefinition.FieldBased("cloud_download_data_transferred", "Cloud Download Data Transferred", Command.NodeStats.Fields.CloudDownMb)
                                .asInteger().withUnits(ExUnoUnit.MBS_PER_SECOND).withCategory(ExUnoCategory.NETWORK).asKpi().withDescription("Displays the average data transferred for download operations to a cloud account during the sample period."),
                        SVCMetricDefinition.FieldBased("cloud_download_delay", "Cloud Download Delay", Command.NodeStats.Fields.CloudDownMs)
                                .asInteger().withUnits(ExUnoUnit.MILLISECONDS).withCategory(ExUnoCategory.NETWORK).withDescription("Displays the average amount of time it takes for the system to respond to download requests to a cloud account during the sample period.")

                )
