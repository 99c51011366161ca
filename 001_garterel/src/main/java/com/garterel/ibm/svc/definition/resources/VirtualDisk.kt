/*
 * Builds VIRTUAL_DISK_DEFINITION by chaining builder calls on one SVCResourceDefinition for
 * ResourceType.VirtualDisk, and declares enums whose entry names serve as metric and event keys.
 * Field-based metrics are grouped by the command they read from: Command.VirtualDisk (used in
 * three separate blocks), VirtualDiskAnalysis, VirtualDiskCopies, VirtualDiskHostMap and a freshly
 * constructed VirtualDiskCapacities(). After those come metrics from StatsFileType.VirtualDisk
 * stats files. One warning event and one aggregate, capacity_usage, are added last. The aggregate
 * reads real_capacity and total_capacity through the same enum names that registered them, so
 * those keys must stay in step.
 */
package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCMetricDefinition
import com.garterel.ibm.svc.definition.SVCResourceDefinition

/**
 * Category used only by the cache counters in the stats-file block, which groups them apart from
 * the nine ExUnoCategory.PERFORMANCE metrics. Every metric that uses it is declared with asCounter
 * and without asKpi. Each of them takes its key from a string literal rather than an enum entry,
 * so renaming one of those keys means editing the literal itself. Being a private top-level value,
 * it is visible only inside this file; another resource definition would have to build its own
 * category.
 */
private val CACHE_PERFORMANCE = ExUnoCategory("Cache Performance")

/**
 * Resource definition for the SVC virtual disk.
 */
val VIRTUAL_DISK_DEFINITION = SVCResourceDefinition(ResourceType.VirtualDisk)
    .withNameCalculationFunction(
        SVCResourceDefinition.NameCalculationFunction.MetricValueBased(
            VirtualDiskMetricTypes.NAME.toString()
        )
    )

    .withFieldBasedMetrics(
        Command.VirtualDisk,
        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.id.name,
            "ID",
            Command.VirtualDisk.Fields.Id
        )
            .asKey().asInteger()
            .withDescription("Unique ID for this ${ResourceType.VirtualDisk.labelSingular}.")
    )
    .withFieldBasedMetrics(
        Command.VirtualDisk,
        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.status.name,
            "Status",
            Command.VirtualDisk.Fields.Status
        )
            .asString().withCategory(ExUnoCategory.STATUS)
            .withDescription("Indicates the status. The value can be online, offline or degraded.")
            .healthEqualsStaticThreshold("online"),

        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.total_capacity.name,
            "Total Capacity",
            Command.VirtualDisk.Fields.Capacity
        )
            .asFloat()
            .withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the total capacity of the ${ResourceType.VirtualDisk.labelSingular}."),

        SVCMetricDefinition.FieldBased(
            "flash_copy_map_count",
            "FlashCopy Map Count",
            Command.VirtualDisk.Fields.FlashCopyMapCount
        )
            .asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the number of FlashCopy mappings that the ${ResourceType.VirtualDisk.labelSingular} belongs to."),

        SVCMetricDefinition.FieldBased(
            "thin_provisioned_copies_count",
            "Thin Provisioned Copies Count",
            Command.VirtualDisk.Fields.ThinProvisionedCopyCount
        )
            .asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the number of thin-provisioned copies. Remember: This value represents only thin-provisioned copies and is not used for compressed ${ResourceType.VirtualDisk.labelSingular} copies."),

        SVCMetricDefinition.FieldBased(
            "compressed_copy_count",
            "Compressed Copy Count",
            Command.VirtualDisk.Fields.CompressedCopyCount
        )
            .asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the number of compressed ${ResourceType.VirtualDisk.labelSingular} copies."),

        SVCMetricDefinition.FieldBased(
            "function",
            "Function",
            Command.VirtualDisk.Fields.Function
        )
            .asEnum("master", "aux", "master_change", "aux_change", "").withCategory(ExUnoCategory.DETAILS)
            .withDescription(
                """
                Indicates the function of the ${ResourceType.VirtualDisk.labelSingular} in the remote copy relationship. Remote copy includes Metro Mirror, Global Mirror, and HyperSwap.
                The values are:
                * master, which indicates a master ${ResourceType.VirtualDisk.labelSingular} in a remote copy relationship.
                * aux, which indicates an auxiliary ${ResourceType.VirtualDisk.labelSingular} in a remote copy relationship.
                * master_change, which indicates a change ${ResourceType.VirtualDisk.labelSingular} for a master ${ResourceType.VirtualDisk.labelSingular} in a remote copy relationship.
                * aux_change, which indicates a change ${ResourceType.VirtualDisk.labelSingular} for an auxiliary ${ResourceType.VirtualDisk.labelSingular} in a remote copy relationship.
                * Blank, which indicates that the ${ResourceType.VirtualDisk.labelSingular} is not in any remote copy relationship.
            """.trimIndent()
            )
    )
    .withFieldBasedMetrics(
        Command.VirtualDiskAnalysis,
        SVCMetricDefinition.FieldBased(
            "analysis_state",
            "Analysis State",
            Command.VirtualDiskAnalysis.Fields.AnalysisState
        )
            .asEnum("idle", "scheduled", "active", "estimated", "sparse", "cancelling")
            .withCategory(ExUnoCategory.STATUS)
            .withDescription(
                """
                Indicates the state of analysis for the ${ResourceType.VirtualDisk.labelSingular}, can be one of the following values:
                * idle, which means that the ${ResourceType.VirtualDisk.labelSingular} was never analyzed
                * scheduled, which means that the ${ResourceType.VirtualDisk.labelSingular} is scheduled for analysis (the analysis starts based on ascending ${ResourceType.VirtualDisk.labelSingular} IDs)
                * active, which means that the ${ResourceType.VirtualDisk.labelSingular} is being analyzed
                * estimated, which means that the ${ResourceType.VirtualDisk.labelSingular} was analyzed and the analysis results reflect the estimated savings from thin provisioning and compression
                * sparse, which means that the ${ResourceType.VirtualDisk.labelSingular} was analyzed but not enough samples of nonzero data were found
                * cancelling, which means the analysis is undergoing but there is a request to cancel it, and the analysis has not ended.
            """.trimIndent()
            ),
        SVCMetricDefinition.FieldBased(
            "estimated_thin_provisioned_size",
            "Estimated Thin-Provisioned Size",
            Command.VirtualDiskAnalysis.Fields.ThinSize
        )
            .asFloat().withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the estimated size of the data without zero portions (thin-provisioned size)."),
        SVCMetricDefinition.FieldBased(
            "expected_thin_provisioned_savings",
            "Expected Thin-Provisioned Savings",
            Command.VirtualDiskAnalysis.Fields.ThinSavings
        )
            .asFloat().withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates how much data that is expected to be saved if it is a thin-provisioned ${ResourceType.VirtualDisk.labelSingular}."),
        SVCMetricDefinition.FieldBased(
            "expected_thin_provisioned_savings_ratio",
            "Expected Thin-Provisioned Savings Ratio",
            Command.VirtualDiskAnalysis.Fields.ThinSavingsRatio
        )
            .asFloat().withUnits(ExUnoUnit.PERCENT)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the ratio of data that is saved by thin-provisioned."),
        SVCMetricDefinition.FieldBased(
            "estimated_compressed_size",
            "Estimated Compressed Size",
            Command.VirtualDiskAnalysis.Fields.CompressedSize
        )
            .asFloat().withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the estimated size of any nonzero data after compression completes."),
        SVCMetricDefinition.FieldBased(
            "expected_compressed_savings",
            "Expected Compressed Savings",
            Command.VirtualDiskAnalysis.Fields.CompressionSavings
        )
            .asFloat().withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates how much data to expect to save if the ${ResourceType.VirtualDisk.labelSingular} is a compressed ${ResourceType.VirtualDisk.labelSingular}."),
        SVCMetricDefinition.FieldBased(
            "expected_compressed_savings_ratio",
            "Expected Compressed Savings Ratio",
            Command.VirtualDiskAnalysis.Fields.CompressionSavingsRatio
        )
            .asFloat().withUnits(ExUnoUnit.PERCENT)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the amount of data that is saved by compression."),
        SVCMetricDefinition.FieldBased(
            "expected_total_savings_size",
            "Expected Total Savings Size",
            Command.VirtualDiskAnalysis.Fields.TotalSavings
        )
            .asFloat().withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates how much data to expect to save by compression, which includes the thin nature of compressed ${ResourceType.VirtualDisk.labelSingular}s."),
        SVCMetricDefinition.FieldBased(
            "expected_total_savings_ratio",
            "Expected Total Savings Ratio",
            Command.VirtualDiskAnalysis.Fields.TotalSavingsRatio
        )
            .asFloat().withUnits(ExUnoUnit.PERCENT)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the amount of data saved by compression based on the overall ${ResourceType.VirtualDisk.labelSingular} capacity, which includes the thin nature of compressed ${ResourceType.VirtualDisk.labelSingular}."),
        SVCMetricDefinition.FieldBased(
            "margin_of_error_for_expected_savings",
            "Margin of Error for Expected Savings",
            Command.VirtualDiskAnalysis.Fields.MarginOfError
        )
            .asFloat().withUnits(ExUnoUnit.PERCENT)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the accuracy estimation.")
    )
    .withFieldBasedMetrics(
        Command.VirtualDisk,
        SVCMetricDefinition.FieldBased(
            "name",
            "Name",
            Command.VirtualDisk.Fields.Name

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Name of this ${ResourceType.VirtualDisk.labelSingular}."),

        SVCMetricDefinition.FieldBased(
            "io_group_id",
            "IO Group ID",
            Command.VirtualDisk.Fields.IOGroupsId

        )
            .asProperty().asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the I/O group (ID) that the ${ResourceType.VirtualDisk.labelSingular} belongs to."),

        SVCMetricDefinition.FieldBased(
            "io_group_name",
            "IO Group Name",
            Command.VirtualDisk.Fields.IOGroupsName

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the I/O group (name) that the ${ResourceType.VirtualDisk.labelSingular} belongs to.")
            .asResourceGrouping(),

        SVCMetricDefinition.FieldBased(
            "flash_copy_id",
            "FlashCopy ID",
            Command.VirtualDisk.Fields.FlashCopyId

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the ID of the FlashCopy mapping that the ${ResourceType.VirtualDisk.labelSingular} belongs to. The value many indicates that the ${ResourceType.VirtualDisk.labelSingular} belongs to more than one FlashCopy mapping."),

        SVCMetricDefinition.FieldBased(
            "flash_copy_name",
            "FlashCopy Name",
            Command.VirtualDisk.Fields.FlashCopyName

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the name of the FlashCopy mapping that the ${ResourceType.VirtualDisk.labelSingular} belongs to. The value many indicates that the ${ResourceType.VirtualDisk.labelSingular} belongs to more than one FlashCopy mapping."),

        SVCMetricDefinition.FieldBased(
            "remote_copy_id",
            "Remote Copy ID",
            Command.VirtualDisk.Fields.RemoteCopyId

        )
            .asProperty().asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the ID of the remote copy relationship that the ${ResourceType.VirtualDisk.labelSingular} belongs to."),

        SVCMetricDefinition.FieldBased(
            "remote_copy_name",
            "Remote Copy Name",
            Command.VirtualDisk.Fields.RemoteCopyName

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the name of the remote copy relationship that the ${ResourceType.VirtualDisk.labelSingular} belongs to."),

        SVCMetricDefinition.FieldBased(
            "unique_id",
            "Unique ID",
            Command.VirtualDisk.Fields.VirtualDiskUniqueId

        )
            .asProperty().asString().asExternalIdentifier().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the Unique ID of the ${ResourceType.VirtualDisk.labelSingular}."),

        SVCMetricDefinition.FieldBased(
            "fast_write_state",
            "Fast Write State",
            Command.VirtualDisk.Fields.FastWriteState
        )
            .asEnum("empty", "not_empty", "corrupt", "repairing").withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the cache state for the ${ResourceType.VirtualDisk.labelSingular} or Snapshot. The value can be empty, not_empty, corrupt, or repairing. A cache state of corrupt indicates that the ${ResourceType.VirtualDisk.labelSingular} or Snapshot requires repairing or recovery by using either the recovervdisk or repairvdiskcopy command."),

        SVCMetricDefinition.FieldBased(
            "change_virtual_disk",
            "Change Virtual Disk",
            Command.VirtualDisk.Fields.ChangeVolume

        )
            .asProperty().asBoolean().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates if a ${ResourceType.VirtualDisk.labelSingular} is a change ${ResourceType.VirtualDisk.labelSingular} of a remote copy relationship."),

        SVCMetricDefinition.FieldBased(
            "encrypted",
            "Encrypted",
            Command.VirtualDisk.Fields.Encrypt

        )
            .asProperty().asBoolean().withCategory(ExUnoCategory.DISK)
            .withDescription(
                """
                Indicates whether all copies of a ${ResourceType.VirtualDisk.labelSingular} reside in ${ResourceType.StoragePool.labelPlural} that are reported as encrypting.
                This means that either one of the following things apply:
                * The copies reside in a ${ResourceType.StoragePool.labelSingular} that has an encryption key.
                * All Management Disks in the group are self-encrypting or encrypted for RAID.
            """.trimIndent()
            )
    )
    .withFieldBasedMetrics(
        Command.VirtualDiskCopies,
        SVCMetricDefinition.FieldBased(
            "type",
            "Type",
            Command.VirtualDiskCopies.Fields.Type

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the virtualization type of the ${ResourceType.VirtualDisk.labelSingular}. The value can be striped, sequential, or image."),

        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.parent_pool_id.name,
            "Parent Pool ID",
            Command.VirtualDiskCopies.Fields.ManagedDiskGroupId

        )
            .asProperty().asInteger().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the ID of the Storage Pool that the ${ResourceType.VirtualDisk.labelSingular} belongs to."),

        SVCMetricDefinition.FieldBased(
            "parent_pool_name",
            "Parent Pool Name",
            Command.VirtualDiskCopies.Fields.ManagedDiskGroupName

        )
            .asProperty().asString().withCategory(ExUnoCategory.DETAILS)
            .withDescription("Indicates the name of the Storage Pool that the ${ResourceType.VirtualDisk.labelSingular} belongs to.")
    )

    .withFieldBasedMetrics(
        Command.VirtualDiskHostMap,
        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.parent_host_name.name,
            "Parent Host Name",
            Command.VirtualDiskHostMap.Fields.HostName

        )
            .asProperty().asString().asExternalReferenceToParent().withCategory(ExUnoCategory.DETAILS)
            .withDescription("The name of the parent host for the virtual disk.")
    )
    .withFieldBasedMetrics(
        Command.VirtualDiskCapacities(),
        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.real_capacity.name,
            "Real Capacity",
            Command.VirtualDiskCapacities.Fields.RealCapacity

        )
            .asFloat().asKpi()
            .withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the amount of physical storage that is allocated from an storage pool to this volume copy. If the volume copy is not thin-provisioned, the value is the same as the volume capacity. If the volume copy is thin-provisioned, the value can be different."),

        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.free_capacity.name,
            "Free Capacity",
            Command.VirtualDiskCapacities.Fields.FreeCapacity

        )
            .asFloat().asKpi()
            .withUnits(ExUnoUnit.MEBIBYTES)
            .withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the difference between the real_capacity and used_capacity values."),

        SVCMetricDefinition.FieldBased(
            VirtualDiskMetricTypes.used_capacity.name,
            "Used Capacity",
            Command.VirtualDiskCapacities.Fields.UsedCapacity

        )
            .asFloat().asKpi()
            .withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY)
            .withDescription("Indicates the portion of real_capacity that is being used to store data. For non-thin-provisioned copies, this value is the same as the volume capacity. If the volume copy is thin-provisioned, the value increases from zero to the real_capacity value as more of the volume is written to.")
    )

    .withMetricsFromStatsFiles(
        StatsFileType.VirtualDisk,
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.read_operations.name,
            "Read Operations",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskReadOperations
        )
            .asCounter()
            .asKpi().withUnits(ExUnoUnit.OPS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The number of read operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.write_operations.name,
            "Write Operations",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskWriteOperations
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.OPS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The number of write operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.cumulative_read_latency.name,
            "Cumulative Read Latency",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskCumulativeReadResponseTime
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.MILLISECONDS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The cumulative latency of read operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.cumulative_write_latency.name,
            "Cumulative Write Latency",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskCumulativeWriteResponseTimeInMilliseconds
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.MILLISECONDS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The cumulative latency of write operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.worst_read_response_time.name,
            "Worst Read Response Time",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskWorstReadResponseTimeInMicrosecond
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.MICROSECONDS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The worst response time of read operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.worst_write_response_time.name,
            "Worst Write Response Time",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskWorstWriteResponseTimeInMicrosecond
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.MICROSECONDS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The worst response time of write operations."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.overlapping_writes.name,
            "Overlapping Writes",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskCumulativeTotalNumberOfOverlappingWrites
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.WRITES)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The number of overlapping writes."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.secondary_writes.name,
            "Secondary Writes",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskRelationshipTotalSecondaryWrite
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.WRITES)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The number of secondary writes."),
        SVCMetricDefinition.FieldBased(
            VirtualDiskStatsMetricTypes.secondary_write_latency.name,
            "Secondary Write Latency",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VDiskRelationshipCumulativeSecondaryWriteLatencyInMilliseconds
        )
            .asCounter().asKpi().withUnits(ExUnoUnit.MILLISECONDS)
            .withCategory(ExUnoCategory.PERFORMANCE)
            .withDescription("The latency of secondary writes."),
        SVCMetricDefinition.FieldBased(
            "track_reads",
            "Track Reads",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackReads
        )
            .asCounter().withUnits(ExUnoUnit.READS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track reads."),
        SVCMetricDefinition.FieldBased(
            "track_read_sector_count",
            "Track Read Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackReadSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track sector reads."),
        SVCMetricDefinition.FieldBased(
            "track_writes",
            "Track Writes",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWrite
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track writes."),
        SVCMetricDefinition.FieldBased(
            "track_write_sector_count",
            "Track Write Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWriteSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track sector writes."),
        SVCMetricDefinition.FieldBased(
            "tracks_prestaged",
            "Tracks Prestaged",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackPrestaged
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of tracks prestaged."),
        SVCMetricDefinition.FieldBased(
            "prestage_sector_count",
            "Prestage Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.PrestageSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track sectors prestaged."),
        SVCMetricDefinition.FieldBased(
            "track_read_cache_hits",
            "Track Read Cache Hits",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackReadCacheHits
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track read cache hits."),
        SVCMetricDefinition.FieldBased(
            "track_read_cache_hits_sector_count",
            "Track Read Cache Hits Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackReadCacheHitsSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track read cache sector hits."),
        SVCMetricDefinition.FieldBased(
            "track_read_cache_hits_on_any_prestaged_area",
            "Track Read Cache Hits on Any Prestaged Area",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackReadCacheHitsOnAnyPrestagedArea
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track read cache hits on prestaged areas."),
        SVCMetricDefinition.FieldBased(
            "read_cache_hits_on_prestaged_data_sector_count",
            "Read Cache Hits on Prestaged Data Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.ReadCacheHitsOnPrestagedDataSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track read cache hits on prestaged sectors."),
        SVCMetricDefinition.FieldBased(
            "track_destages",
            "Track Destages",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackDestages
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track destages."),
        SVCMetricDefinition.FieldBased(
            "track_destage_sector_count",
            "Track Destage Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackDestageSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track destage sectors."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_flush_through_mode",
            "Track Writes in Flush Through Mode",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFlushThroughMode
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track writes in flush through mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_flush_through_mode_sector_count",
            "Track Writes in Flush Through Mode Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFlushThroughModeSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write sectors in flush through mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_write_through_mode",
            "Track Writes in Write Through Mode",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInWriteThroughMode
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track writes in write through mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_write_through_mode_sector_count",
            "Track Writes in Write Through Mode Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInWriteThroughModeSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write sectors in through mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_fast_write_mode",
            "Track Writes in Fast Write Mode",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFastWriteMode
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track writes in fast write mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_fast_write_mode_sector_count",
            "Track Writes in Fast Write Mode Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFastWriteModeSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write sectors in fast write mode."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_fast_write_mode_that_were_written_in_write_through_due_to_a_lack_of_memory",
            "Track Writes in Fast Write Mode That Were Written in Write Through Due to a Lack of Memory",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFastWriteModeThatWereWrittenInWriteThroughDueToALackOfMemory
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track writes in fast write mode that were written in write through due to lack of memory."),
        SVCMetricDefinition.FieldBased(
            "track_writes_in_fast_write_mode_that_were_written_in_write_through_due_to_a_lack_of_memory_sector_count",
            "Track Writes in Fast Write Mode That Were Written in Write Through Due to a Lack of Memory sector count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWritesInFastWriteModeThatWereWrittenInWriteThroughDueToALackOfMemorySectorCount
        )
            .asCounter().withUnits(ExUnoUnit.WRITES)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write sectors in fast write mode that were written in write through to do lack of memory."),
        SVCMetricDefinition.FieldBased(
            "track_write_hits_on_dirty_data",
            "Track Write Hits on Dirty Data",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWriteHitsOnDirtyData
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write hits on dirty data."),
        SVCMetricDefinition.FieldBased(
            "track_write_hits_on_dirty_data_sector_count",
            "Track Write Hits on Dirty Data Sector Count",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.TrackWriteHitsOnDirtyDataSectorCount
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of track write sectors on dirty data."),
        SVCMetricDefinition.FieldBased(
            "quantity_of_write_cache_data_in_sectors",
            "Quantity of Write Cache Data in Sectors",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.QuantityOfWriteCacheDataInSectors
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of write cache data in sectors."),
        SVCMetricDefinition.FieldBased(
            "quantity_of_cache_data_in_sectors",
            "Quantity of Cache Data in Sectors",
            StatsFileType.VirtualDisk.FieldsFromVirtualDisk.QuantityOfCacheDataInSectors
        )
            .asCounter().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(CACHE_PERFORMANCE)
            .withDescription("The number of cache data in sectors.")
    )

    .withEventDefinitions(
        EventDefinition(
            VirtualDiskEventTypes.status_has_degraded.toString(),
            "Status has Degraded"
        )
            .asWarning()
    )
    .withAggregatedMetrics(
        SVCMetricDefinition.Aggregate(
            VirtualDiskMetricTypes.capacity_usage.name,
            "Capacity Usage",
            listOf(
                VirtualDiskMetricTypes.real_capacity.name,
                VirtualDiskMetricTypes.total_capacity.name
            ),
            SVCMetricDefinition.Aggregate.Operation.Percent(
                VirtualDiskMetricTypes.real_capacity.name,
                VirtualDiskMetricTypes.total_capacity.name
            )
        )
            .withCategory(ExUnoCategory.CAPACITY)
            .withUnits(ExUnoUnit.PERCENT)
            .asKpi().healthBelowStaticThreshold(85.0)
    )

/**
 * Entries are lowercase so that `.name` yields the metric key directly; for example,
 * total_capacity.name is "total_capacity", the key given to the Total Capacity field. The
 * capacity_usage aggregate names real_capacity and total_capacity through `.name`, both as inputs
 * and as Percent operands, so renaming an entry changes the registered metric and the aggregate's
 * references together. Both inputs are in MEBIBYTES, so their ratio has no unit. With
 * real_capacity 850 and total_capacity 1000, a percentage of the first over the second is 85.0,
 * the number passed to healthBelowStaticThreshold.
 */
enum class VirtualDiskMetricTypes {

    // The name calculation looks this entry up with `toString()` rather than `name`, so it
    // returns the metric key "name".
    NAME {
        // The override is needed because NAME.name is the uppercase "NAME", which matches no
        // registered key. The Name metric in the Command.VirtualDisk property block is registered
        // under the literal "name". Changing either string without the other leaves the name
        // calculation looking up a key that no metric carries. parent_pool_name works the same
        // way: its name equals the literal used for the Parent Pool Name metric.
        override fun toString() = "name"
    },
    id,
    status,
    total_capacity,
    real_capacity,
    free_capacity,
    used_capacity,
    capacity_usage,
    parent_pool_id,
    parent_pool_name,
    parent_host_name
}

/**
 *  These are all of the STAT based metrics only.
 */
enum class VirtualDiskStatsMetricTypes {

    /**
     * Key for Read Operations, read from the VDiskReadOperations stats field as a counter in OPS
     * and marked as a KPI. The entries of this enum cover just the nine PERFORMANCE-category stats
     * metrics, and each of those is declared with both asCounter and asKpi. The cache statistics
     * in the same stats-file block are keyed by string literals and have no entry here.
     */
    read_operations,
    /**
     * Key for Write Operations, the write-side twin of read_operations. It is read from
     * VDiskWriteOperations with the same OPS unit, counter and KPI settings, so the two values are
     * directly comparable: 1200 reads against 300 writes gives four reads per write.
     */
    write_operations,
    /**
     * Key for Cumulative Read Latency, read from VDiskCumulativeReadResponseTime in MILLISECONDS.
     * Its unit matches cumulative_write_latency and secondary_write_latency, but not the two worst
     * response time entries, which are in MICROSECONDS. A latency of 3 in these units therefore
     * equals 3000 in those.
     */
    cumulative_read_latency,
    /**
     * Key for Cumulative Write Latency, read from VDiskCumulativeWriteResponseTimeInMilliseconds.
     * Its MILLISECONDS unit agrees with the unit named in the stats field. Changing that unit
     * would set it apart from cumulative_read_latency, its read-side counterpart, which is also
     * declared in MILLISECONDS.
     */
    cumulative_write_latency,
    /**
     * Key for Worst Read Response Time, read from VDiskWorstReadResponseTimeInMicrosecond and
     * declared in MICROSECONDS, matching the field's name. Like every entry here, it is declared
     * with asCounter and asKpi, so it gets the same counter settings as the cumulative totals. A
     * worst time of 2500 corresponds to 2.5 in the millisecond unit of the cumulative latencies.
     */
    worst_read_response_time,
    /**
     * Key for Worst Write Response Time, read from VDiskWorstWriteResponseTimeInMicrosecond in
     * MICROSECONDS. It mirrors worst_read_response_time, so any change to units or counter
     * settings on one should be weighed against the other, or the read and write figures stop
     * being comparable.
     */
    worst_write_response_time,
    /**
     * Key for Overlapping Writes, read from VDiskCumulativeTotalNumberOfOverlappingWrites. This
     * entry and secondary_writes use the WRITES unit, while write_operations uses OPS. Anything
     * that shows these three together therefore mixes two unit kinds even though all three count
     * writes.
     */
    overlapping_writes,
    /**
     * Key for Secondary Writes, read from VDiskRelationshipTotalSecondaryWrite in WRITES. It pairs
     * with secondary_write_latency, since both read the Relationship stats fields. For example, 40
     * secondary writes against a cumulative secondary latency of 200 ms works out to 5 ms per
     * secondary write when one is divided by the other.
     */
    secondary_writes,
    /**
     * Key for Secondary Write Latency, read from
     * VDiskRelationshipCumulativeSecondaryWriteLatencyInMilliseconds in MILLISECONDS. The stats
     * field it reads is a cumulative total in milliseconds, like cumulative_write_latency. Kotlin
     * accepts the trailing comma after this last entry, and it has no effect, so new entries can
     * be appended below it.
     */
    secondary_write_latency,
}

/**
 *  Valid [VirtualDiskEventTypes] for [ResourceType.VirtualDisk]
 */
enum class VirtualDiskEventTypes {

    //
    // ERROR TYPES
    //

    vdn_virtual_disk_broken,
    /**
     * No entry in this enum overrides toString(), so this entry's string form is vdn_offline, the
     * same as its name. status_has_degraded is passed to EventDefinition in that string form, so
     * renaming an entry changes the event key it yields.
     */
    vdn_offline,
    /**
     * This entry sits in the error group, while the degraded event built in
     * VIRTUAL_DISK_DEFINITION is status_has_degraded, marked asWarning. The two are separate
     * entries with distinct keys, so code that matches on one will not match the other. A status
     * value of "degraded" differs from the "online" value that the status metric's health
     * threshold is set to.
     */
    vdn_degraded,

    //
    // WARNING TYPES
    //

    status_has_degraded
}
