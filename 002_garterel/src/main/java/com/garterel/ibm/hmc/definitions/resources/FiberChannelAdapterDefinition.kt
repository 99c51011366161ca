package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Resource definition for fiber channel adapters, with their ports as child resources.
 */
object FiberChannelAdapterDefinition {

    /**
     * Metrics follow the shared powerSystemKey entry. The calculated metrics below refer to other
     * entries by their key strings, so renaming read_throughput, write_throughput, reads or writes
     * breaks those sums.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                    key = "physical_location",
                    canonicalName = "Physical Location",
                    valuePaths = listOf("physicalLocation"),
                    isChildKey = true
            ).apply {
                // This is the adapter's key. The constructor also flags it isChildKey, which the
                // port's physical_location is not.
                withDescription("Physical location of the fiber channel adapter")
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                    key = "world_wide_port_name",
                    canonicalName = "World Wide Port Name",
                    valuePaths = listOf("wwpn"),
                    arrayIndex = 0

            ).apply {
                // Only the entry at arrayIndex 0 under wwpn is read, and that value is also
                // exposed as the external identifier.
                withDescription("World Wide Port Name of the fiber channel adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                    key = "running_speed",
                    canonicalName = "Running Speed",
                    valuePaths = listOf("physicalLocation")
            ).apply {
                withDescription("Running speed of the fiber channel adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                    key = "throughput",
                    canonicalName = "Throughput",
                    calculateFromKeys = listOf("read_throughput", "write_throughput"),
                    calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM
            ).apply {
                // This is the SUM of read_throughput and write_throughput rather than a value read
                // from a path. For example, 4096 bytes read plus 1024 bytes written gives 5120.
                withDescription("Data read and written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    key = "operations",
                    canonicalName = "Operations",
                    calculateFromKeys = listOf("reads", "writes"),
                    calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM
            ).apply {
                // This is the SUM of reads and writes. For example, 30 reads plus 12 writes gives
                // 42 operations.
                withDescription("Total reads and writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.OPS)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    key = "read_throughput",
                    canonicalName = "Read Throughput",
                    valuePaths = listOf("readBytes")
            ).apply {
                withDescription("Data read")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    key = "write_throughput",
                    canonicalName = "Write Throughput",
                    valuePaths = listOf("writeBytes")
            ).apply {
                withDescription("Data written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    key = "reads",
                    canonicalName = "Reads",
                    valuePaths = listOf("numOfReads")
            ).apply {
                withDescription("Number of reads")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.READS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    key = "writes",
                    canonicalName = "Writes",
                    valuePaths = listOf("numOfWrites")
            ).apply {
                withDescription("Number of writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.WRITES)
                asCounter()
            }
    )

    /**
     * The adapter defines no events; the list is empty rather than null.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    /**
     * Adapters come from the storage/fiberChannelAdapters endpoint. Their ports are attached
     * through FiberChannelPortDefinition.definition, so that object is initialised when this one
     * is.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
            key = "fiber_channel_adapter",
            canonicalName = "Fiber Channel Adapter",
            metricDefinitions = metricDefinitions,
            eventDefinitions = eventDefinitions,
            metricRequestor = IBMHMCResourceDefinition.MetricEndpoint(
                    path = listOf("storage", "fiberChannelAdapters"),
                    associatedChildResource = listOf(FiberChannelPortDefinition.definition)
            )
    )
}
