package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Resource definition for the ports of a fiber channel adapter.
 */
object FiberChannelPortDefinition {

    /**
     * This list mirrors the adapter's metric set, starting with the shared powerSystemKey entry.
     * Calculated metrics refer to other keys by string, so those names must stay in step.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                    key = "physical_location",
                    canonicalName = "Physical Location",
                    valuePaths = listOf("physicalLocation")
            ).apply {
                // This is the port's key. Unlike the adapter's physical_location, it carries no
                // isChildKey flag.
                withDescription("Physical location of the fiber channel port")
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
                // As on the adapter, only the entry at arrayIndex 0 under wwpn is used, and it
                // also serves as the external identifier.
                withDescription("World Wide Port Name of the fiber channel port")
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
                // This is the SUM of read_throughput and write_throughput for this port. For
                // example, 2048 bytes read plus 512 bytes written gives 2560.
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
                // This is the SUM of reads and writes for this port. For example, 8 reads plus 5
                // writes gives 13 operations.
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
     * Ports define no events; the list is empty rather than null.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    /**
     * The adapter definition lists this as its associated child resource. Its endpoint path is the
     * single segment "ports".
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
            key = "fiber_channel_port",
            canonicalName = "Fiber Channel Port",
            metricDefinitions = metricDefinitions,
            eventDefinitions = eventDefinitions,
            metricRequestor = IBMHMCResourceDefinition.MetricEndpoint(
                    path = listOf("ports")
            )
    )
}
