/*
 * Describes the shared storage pool resource type for the IBM HMC collector as one fixed list of
 * metric definitions wrapped in a resource definition. Raw metrics name the field of a pool's
 * utilization sample they read through sspMetricResponsePath. Calculated metrics instead name
 * other metrics by their type string and combine them as a sum, percent or difference. Each entry
 * is configured in its apply block through builder-style calls such as category, units and value
 * kind.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * As a Kotlin object, the list and definition below are built once, on first access, and then
 * shared.
 */
internal object SharedStoragePoolDefinition {

    /**
     * Calculated entries refer to other entries only by their type string, so renaming any type
     * here means updating every fromMetrics, numerator, denominator, minuend and subtrahend that
     * names it.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
        IBMHMCMetricDefinition(
            type = "id",
            typeLabel = "ID",
            sspMetricResponsePath = listOf("poolId"),
        ).apply {
            withDescription("Identifier for the pool")
            // The pool id is marked as the key, while name below is only a property; both are
            // flagged as external identifiers.
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            type = "name",
            typeLabel = "Name",
            sspMetricResponsePath = listOf("name"),
        ).apply {
            withDescription("Name of the pool")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            type = "throughput",
            typeLabel = "Throughput",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
            fromMetrics = listOf("read_throughput", "write_throughput")
        ).apply {
            // Adds read_throughput and write_throughput, so 300 bytes read plus 200 bytes written
            // gives 500.
            withDescription("Data read and written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            type = "operations",
            typeLabel = "Operations",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
            fromMetrics = listOf("reads", "writes")
        ).apply {
            // Adds the reads and writes counters, so 40 reads plus 10 writes gives 50 operations.
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            type = "used_space_ratio",
            typeLabel = "Used Space Ratio",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
            numerator = "used_space",
            denominator = "total_space"
        ).apply {
            // Divides used_space by total_space, which itself is derived; with size 1000 MiB and
            // free 150 MiB, used_space is 850 and the ratio is 85 percent.
            withDescription("Used space percent")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.PERCENT)
            asFloat()
            // The threshold is passed as a string and is on the same percent scale as this ratio.
            withMetadata("health_indicator_below_static_threshold", "85")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            type = "read_throughput",
            typeLabel = "Read Throughput",
            sspMetricResponsePath = listOf("readBytes"),
        ).apply {
            // Read and write byte counts come straight from the readBytes and writeBytes fields
            // and also feed the throughput sum above.
            withDescription("Data read")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "write_throughput",
            typeLabel = "Write Throughput",
            sspMetricResponsePath = listOf("writeBytes"),
        ).apply {
            withDescription("Data written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "reads",
            typeLabel = "Reads",
            sspMetricResponsePath = listOf("numOfReads"),
        ).apply {
            // The numOfReads and numOfWrites counts feed the operations sum above.
            withDescription("Number of reads")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.READS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "writes",
            typeLabel = "Writes",
            sspMetricResponsePath = listOf("numOfWrites"),
        ).apply {
            withDescription("Number of writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.WRITES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "total_space",
            typeLabel = "Total Space",
            sspMetricResponsePath = listOf("size"),
        ).apply {
            // Total and free space are read from the size and free fields in mebibytes; used space
            // is not read but derived from them.
            withDescription("Total pool space")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            type = "free_space",
            typeLabel = "Free Space",
            sspMetricResponsePath = listOf("free"),
        ).apply {
            withDescription("Free pool space")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            type = "used_space",
            typeLabel = "Used Space",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.DIFFERENCE,
            minuend = "total_space",
            subtrahend = "free_space"
        ).apply {
            // Subtracts free_space from total_space, so 1000 minus 150 gives 850 MiB; the used
            // space ratio depends on this result.
            withDescription("Used pool space")
            withCategory(ExUnoCategory.DISK)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        }
    )

    /**
     * The public definition has no event definitions, and its metrics are read from the
     * sharedStoragePoolUtil section under systemUtil and utilSample, a path given relative to the
     * parent resource.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
        typeLabel = "Shared Storage Pool",
        type = "shared_storage_pool",
        hmcMetricDefinitions = metricDefinitions,
        hmcEventDefinitions = listOf(),
        metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
            resourcePathRelativeToParent = listOf(
                "systemUtil", "utilSample", "sharedStoragePoolUtil"
            )
        )
    )
}
