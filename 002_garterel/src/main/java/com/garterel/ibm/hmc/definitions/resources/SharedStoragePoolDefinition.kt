package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

internal object SharedStoragePoolDefinition {

    /**
     * Calculated metrics name their inputs by key, not by endpoint path, so renaming a key such as
     * "total_space" or "free_space" breaks the sums, the difference and the percent that refer to
     * it.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
        IBMHMCMetricDefinition(
            key = "id",
            name = "ID",
            endpointPaths = listOf("poolId"),
        ).apply {
            withDescription("Identifier for the pool")
            // Marked as the key and also as an external identifier, so the poolId value identifies
            // the resource.
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            key = "name",
            name = "Name",
            endpointPaths = listOf("name"),
        ).apply {
            withDescription("Name of the pool")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            // Name is a property rather than a key, but it is still exported as an external
            // identifier alongside the ID.
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            key = "throughput",
            name = "Throughput",
            calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
            sumKeys = listOf("read_throughput", "write_throughput")
        ).apply {
            // Adds read_throughput and write_throughput, both byte counters, so the result is also
            // a byte counter.
            withDescription("Data read and written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            key = "operations",
            name = "Operations",
            calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
            sumKeys = listOf("reads", "writes")
        ).apply {
            // Adds reads and writes; the inputs are in read and write units while this total is
            // reported in operations.
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            key = "used_space_ratio",
            name = "Used Space Ratio",
            calculatedType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
            percentSource = "used_space",
            percentDenominator = "total_space"
        ).apply {
            // Derived as used_space over total_space, where used_space is itself total_space minus
            // free_space; for example a size of 1000 MiB with 150 MiB free gives 850 MiB used, or
            // 85 percent.
            withDescription("Used space percent")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.PERCENT)
            asFloat()
            // The static health threshold is the string "85", on the same percent scale as this
            // metric.
            withMetadata("health_indicator_below_static_threshold", "85")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            key = "read_throughput",
            name = "Read Throughput",
            endpointPaths = listOf("readBytes"),
        ).apply {
            withDescription("Data read")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "write_throughput",
            name = "Write Throughput",
            endpointPaths = listOf("writeBytes"),
        ).apply {
            withDescription("Data written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "reads",
            name = "Reads",
            endpointPaths = listOf("numOfReads"),
        ).apply {
            withDescription("Number of reads")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.READS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "writes",
            name = "Writes",
            endpointPaths = listOf("numOfWrites"),
        ).apply {
            withDescription("Number of writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.WRITES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "total_space",
            name = "Total Space",
            endpointPaths = listOf("size"),
        ).apply {
            withDescription("Total pool space")
            withCategory(ExUnoCategory.DISK)
            // Total and free space are both in mebibytes, so the difference between them keeps
            // that unit.
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            key = "free_space",
            name = "Free Space",
            endpointPaths = listOf("free"),
        ).apply {
            withDescription("Free pool space")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            key = "used_space",
            name = "Used Space",
            calculatedType = IBMHMCMetricDefinition.CalculatedType.DIFFERENCE,
            minuendKey = "total_space",
            subtrahendKey = "free_space"
        ).apply {
            withDescription("Used pool space")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        }
    )

    /**
     * Resource type "shared_storage_pool" with no events; every metric with endpoint paths is read
     * from the sharedStoragePoolUtil object reached through systemUtil and then utilSample.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
        resourceName = "Shared Storage Pool",
        resourceType = "shared_storage_pool",
        metricDefinitions = metricDefinitions,
        eventDefinitions = listOf(),
        metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
            path = listOf(
                "systemUtil", "utilSample", "sharedStoragePoolUtil"
            )
        )
    )
}
