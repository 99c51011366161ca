/*
 * Builds the storage pool resource definition as one builder chain on SVCResourceDefinition, with
 * no code that runs beyond setup. Pool fields come from the Command.ManagedDiskGroup source in
 * three batches: first the key and name, then status, counts and capacities, then configuration
 * properties. Two aggregated metrics are worked out from the capacity fields. Seven more are
 * rolled up from the VirtualDisk statistics: five by Average and two by Maximum. One warning event
 * is attached. Metrics refer to each other only by name strings, so every dependent name must
 * exactly equal the metricName of a metric defined here.
 */
package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IEventDefinition
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCMetricDefinition
import com.garterel.ibm.svc.definition.SVCMetricDefinition.FieldBased
import com.garterel.ibm.svc.definition.SVCResourceDefinition

/**
 * The name calculation looks up PoolMetricTypes.NAME.toString(), and the Name field is registered
 * under that same string, so both must keep the same conversion; the other enum-based names use
 * .name. The metric real_used_capacity is declared with a literal string, but capacity_usage
 * refers to it as PoolMetricTypes.real_used_capacity.name, so a rename on either side breaks that
 * link. With capacity 1000 and free_capacity 200, Difference is given the names in that order, and
 * capacity_usage is then given real_used_capacity and capacity. Health rules are set on status
 * equal to "online" and on capacity_usage below 85.0.
 */
val POOL_DEFINITION = SVCResourceDefinition(
        resourceType = ResourceType.StoragePool
).withNameCalculationFunction(SVCResourceDefinition.NameCalculationFunction.MetricValueBased(PoolMetricTypes.NAME.toString())
).withFieldBasedMetrics(
        metricSource =  Command.ManagedDiskGroup,
        metricDefinitions = arrayOf<FieldBased>(
                FieldBased(
                        metricName = PoolMetricTypes.id.name,
                        label = "ID",
                        field = Command.ManagedDiskGroup.Fields.Id
                ).asKey().asInteger().withDescription("Unique ID for this pool."),

                FieldBased(
                        metricName = PoolMetricTypes.NAME.toString(),
                        label = "Name",
                        field = Command.ManagedDiskGroup.Fields.Name
                ).asProperty().asString().withCategory(ExUnoCategory.DETAILS).withDescription("Name of this pool.")
        )
).withFieldBasedMetrics(
        metricSource =  Command.ManagedDiskGroup,
        metricDefinitions = arrayOf<FieldBased>(
                FieldBased(
                        metricName = PoolMetricTypes.status.name,
                        label = "Status",
                        field = Command.ManagedDiskGroup.Fields.Status
                ).asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.STATUS).withDescription("The state of the MDisk with the highest-priority status in the group, excluding image mode MDisks.").healthEqualsStaticThreshold("online"),

                FieldBased(
                        metricName = "managed_disks_count",
                        label = "Managed Disks Count",
                        field = Command.ManagedDiskGroup.Fields.ManagedDiskCount
                ).asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("The number of managed disks that are in the storage pool."),

                FieldBased(
                        metricName = "virtual_disk_copies_count",
                        label = "Virtual Disk Copies Count",
                        field = Command.ManagedDiskGroup.Fields.VirtualDiskCount
                ).asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("The number of volume copies that are in the storage pool."),

                FieldBased(
                        metricName = PoolMetricTypes.capacity.name,
                        label = "Capacity",
                        field = Command.ManagedDiskGroup.Fields.Capacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("The total amount of MDisk storage that is assigned to the storage pool."),

                FieldBased(
                        metricName = PoolMetricTypes.free_capacity.name,
                        label = "Free Capacity",
                        field = Command.ManagedDiskGroup.Fields.FreeCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("The amount of MDisk storage that is assigned to the storage pool that is unused. MDisk storage can be used for system quorum data and volumes."),

                FieldBased(
                        metricName = PoolMetricTypes.real_capacity.name,
                        label = "Real Capacity",
                        field = Command.ManagedDiskGroup.Fields.RealCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("The amount of MDisk storage that is assigned to the storage pool that is assigned to volumes."),

                FieldBased(
                        metricName = "virtual_capacity",
                        label = "Virtual Capacity",
                        field = Command.ManagedDiskGroup.Fields.VirtualCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).withDescription("The total virtual size of all the volume copies that are associated with the storage pool. This is the same as the Real Capacity value unless you have configured thin-provisioned volume copies in this storage pool."),

                FieldBased(
                        metricName = "used_capacity",
                        label = "Used Capacity",
                        field = Command.ManagedDiskGroup.Fields.UsedCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).withDescription("The total used size of all the volume copies that are associated with the storage pool. This is the same as the Real Capacity value unless you have configured thin-provisioned volume copies in this storage pool."),

                FieldBased(
                        metricName = "overallocation",
                        label = "Overallocation",
                        field = Command.ManagedDiskGroup.Fields.Overallocation
                ).asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.DISK).asKpi().withDescription("The ratio of the virtual_capacity value to the capacity. An storage pool overallocation of over 100 is only possible if you have configured thin-provisioned volume copies."),

                FieldBased(
                        metricName = "easy_tier_status",
                        label = "Easy Tier Status",
                        field = Command.ManagedDiskGroup.Fields.EasyTierStatus
                ).asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.STATUS).withDescription("Whether the Easy Tier functions are active on an storage pool."),

                FieldBased(
                        metricName = "compression_virtual_capacity",
                        label = "Compression Virtual Capacity",
                        field = Command.ManagedDiskGroup.Fields.CompressionVirtualCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("Indicates the total virtual capacity for all compressed volume copies in the storage pool."),

                FieldBased(
                        metricName = "compression_compressed_capacity",
                        label = "Compression Compressed Capacity",
                        field = Command.ManagedDiskGroup.Fields.CompressionCompressedCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("Indicates the total used capacity for all compressed volume copies in the storage pool."),

                FieldBased(
                        metricName = "compression_uncompressed_capacity",
                        label = "Compression Uncompressed Capacity",
                        field = Command.ManagedDiskGroup.Fields.CompressionUncompressedCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).asKpi().withDescription("Indicates the total uncompressed used capacity for all compressed volume copies in the storage pool."),

                FieldBased(
                        metricName = "child_pools_count",
                        label = "Child Pools Count",
                        field = Command.ManagedDiskGroup.Fields.ChildManagedDiskGroupCount
                ).asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the number of child pools in the parent pools."),

                FieldBased(
                        metricName = "child_pools_capacity",
                        label = "Child Pools Capacity",
                        field = Command.ManagedDiskGroup.Fields.ChildManagedDiskGroupCapacity
                ).asFloat().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.CAPACITY).withDescription("Indicates the total amount of space reserved for child pools.")
        )
).withFieldBasedMetrics(
        metricSource =  Command.ManagedDiskGroup,
        metricDefinitions = arrayOf<FieldBased>(
                FieldBased(
                        metricName = "extent_size",
                        label = "Extent Size",
                        field = Command.ManagedDiskGroup.Fields.ExtentSize
                ).asProperty().asInteger().withUnits(ExUnoUnit.MBS).withCategory(ExUnoCategory.DETAILS).withDescription("The size of the extents for this group: 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, or 8192."),

                FieldBased(
                        metricName = "warning_threshold",
                        label = "Warning Threshold",
                        field = Command.ManagedDiskGroup.Fields.Warning
                ).asProperty().asInteger().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.DETAILS).withDescription("A warning is generated when the amount of space in the storage pool that has been assigned exceeds this level."),

                FieldBased(
                        metricName = "easy_tier",
                        label = "Easy Tier",
                        field = Command.ManagedDiskGroup.Fields.EasyTier
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("This value is set by the user and determines whether Easy Tier is permitted to manage the pool."),

                FieldBased(
                        metricName = "compression_active",
                        label = "Compression Active",
                        field = Command.ManagedDiskGroup.Fields.CompressionActive
                ).asProperty().asBoolean().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates whether there are any compressed volume copies in the storage pool."),

                FieldBased(
                        metricName = "site_id",
                        label = "Site ID",
                        field = Command.ManagedDiskGroup.Fields.SiteId
                ).asProperty().asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the site value for the storage pool group."),

                FieldBased(
                        metricName = "site_name",
                        label = "Site Name",
                        field = Command.ManagedDiskGroup.Fields.SiteName
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the site name for the storage pool.").asResourceGrouping(),

                FieldBased(
                        metricName = "parent_pool_group_id",
                        label = "Parent Pool Group ID",
                        field = Command.ManagedDiskGroup.Fields.ParentManagedDiskGroupId
                ).asProperty().asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the storage pool group ID."),

                FieldBased(
                        metricName = "parent_pool_group_name",
                        label = "Parent Pool Group Name",
                        field = Command.ManagedDiskGroup.Fields.ParentManagedDiskGroupName
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the storage pool group ID."),

                FieldBased(
                        metricName = "type",
                        label = "Type",
                        field = Command.ManagedDiskGroup.Fields.Type
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the managed disk group type."),

                FieldBased(
                        metricName = "encrypt",
                        label = "Encrypt",
                        field = Command.ManagedDiskGroup.Fields.Encrypt
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates whether the data stored on the MDisk group is encrypted or not encrypted."),

                FieldBased(
                        metricName = "owner_type",
                        label = "Owner Type",
                        field = Command.ManagedDiskGroup.Fields.OwnerType
                ).asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withDescription("Indicates the type of owning object, such as a file system or application.")
        )
).withAggregatedMetrics(*arrayOf(
        SVCMetricDefinition.Aggregate(
                metricName = "real_used_capacity",
                label = "Real Used Capacity",
                dependentsMetricNames = listOf(PoolMetricTypes.capacity.name, PoolMetricTypes.free_capacity.name),
                calculation = SVCMetricDefinition.Aggregate.Operation.Difference(PoolMetricTypes.capacity.name, PoolMetricTypes.free_capacity.name)
        ).withCategory(ExUnoCategory.CAPACITY).withUnits(ExUnoUnit.MEBIBYTES).asKpi(),
        SVCMetricDefinition.Aggregate(
                metricName = PoolMetricTypes.capacity_usage.name,
                label = "Capacity Usage",
                dependentsMetricNames = listOf(PoolMetricTypes.real_used_capacity.name, PoolMetricTypes.capacity.name),
                calculation = SVCMetricDefinition.Aggregate.Operation.Percent(PoolMetricTypes.real_used_capacity.name, PoolMetricTypes.capacity.name)
        ).withCategory(ExUnoCategory.CAPACITY).withUnits(ExUnoUnit.PERCENT).asKpi().healthBelowStaticThreshold(85.0)
)).withAggregatedRelativesMetrics(*arrayOf(
        SVCMetricDefinition.AggregatedRelatives(
                metricName = "average_read_operations",
                label = "Average Read Operations",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.read_operations.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Average
        ).asCounter().withUnits(ExUnoUnit.OPS).asKpi(),
        SVCMetricDefinition.AggregatedRelatives(
                metricName = "average_write_operations",
                label = "Average Write Operations",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.write_operations.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Average
        ).asCounter().withUnits(ExUnoUnit.OPS).asKpi(),
        SVCMetricDefinition.AggregatedRelatives(
                metricName = "average_cumulative_read_latency",
                label = "Average Cumulative Read Latency",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.cumulative_read_latency.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Average
        ).asCounter().withUnits(ExUnoUnit.MILLISECONDS),
        SVCMetricDefinition.AggregatedRelatives(
                metricName = "average_cumulative_write_latency",
                label = "Average Cumulative Write Latency",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.cumulative_write_latency.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Average
        ).asCounter().withUnits(ExUnoUnit.MILLISECONDS),

        SVCMetricDefinition.AggregatedRelatives(
                metricName = "worst_read_response_time",
                label = "Worst Read Response Time",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.worst_read_response_time.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Maximum
        ).asCounter().withUnits(ExUnoUnit.MICROSECONDS),
        SVCMetricDefinition.AggregatedRelatives(
                metricName = "worst_write_response_time",
                label = "Worst Write Response Time",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.worst_write_response_time.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Maximum
        ).asCounter().withUnits(ExUnoUnit.MICROSECONDS),

        SVCMetricDefinition.AggregatedRelatives(
                metricName = "average_secondary_write_latency",
                label = "Average Secondary Write Latency",
                relativeAndMetricName = mapOf(ResourceType.VirtualDisk to VirtualDiskStatsMetricTypes.secondary_write_latency.name),
                operation = SVCMetricDefinition.AggregatedRelatives.Operation.Average
        ).asCounter().withUnits(ExUnoUnit.MILLISECONDS)
)).withEventDefinitions(*arrayOf<IEventDefinition>(
        EventDefinition(
                PoolEventTypes.status_has_degraded.name,
                "Status has Degraded"
        ).asWarning()
))
