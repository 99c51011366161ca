/*
 * Describes the fiber channel adapter resource type as three pieces of data: a list of metric
 * definitions, an empty event list, and a resource definition that combines them with an endpoint.
 * Most metrics read a value straight from the response at their viosMetricResponsePath. The
 * throughput and operations metrics are instead summed from other metrics in the same list, named
 * by their type strings. Kotlin runs an object's property initializers top to bottom, so both
 * lists must be declared before definition. The endpoint nests FiberChannelPortDefinition's
 * definition as a child, so reading definition also initializes that object.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Resource definition for fiber channel adapters, with their ports as child resources.
 */
object FiberChannelAdapterDefinition {

    /**
     * The fromMetrics lists below name inputs by type string, so renaming read_throughput,
     * write_throughput, reads or writes means updating the calculated entries too; powerSystemKey
     * is the same shared entry that opens the port's list.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                    type = "physical_location",
                    typeLabel = "Physical Location",
                    viosMetricResponsePath = listOf("physicalLocation"),
                    isMergeKey = true
            ).apply {
                // This is the adapter's key. The constructor also flags it isMergeKey, which the
                // port's physical_location is not.
                withDescription("Physical location of the fiber channel adapter")
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                    type = "world_wide_port_name",
                    typeLabel = "World Wide Port Name",
                    viosMetricResponsePath = listOf("wwpn")

            ).apply {
                // The wwpn value is also exposed as the external identifier.
                withDescription("World Wide Port Name of the fiber channel adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                    type = "running_speed",
                    typeLabel = "Running Speed",
                    viosMetricResponsePath = listOf("runningSpeed")
            ).apply {
                // Kept as a unitless string property, so the value is stored as read rather than
                // parsed as a number.
                withDescription("Running speed of the fiber channel adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                    type = "throughput",
                    typeLabel = "Throughput",
                    fromMetrics = listOf("read_throughput", "write_throughput"),
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM
            ).apply {
                // The SUM adds the two byte counters: 1000 bytes read plus 500 bytes written gives
                // a throughput of 1500.
                withDescription("Data read and written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    type = "operations",
                    typeLabel = "Operations",
                    fromMetrics = listOf("reads", "writes"),
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM
            ).apply {
                // The SUM adds the reads and writes counters: 30 reads plus 12 writes gives 42
                // operations, reported in OPS rather than in the READS or WRITES units of its
                // inputs.
                withDescription("Total reads and writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.OPS)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    type = "read_throughput",
                    typeLabel = "Read Throughput",
                    viosMetricResponsePath = listOf("readBytes")
            ).apply {
                // Raw counter taken from the readBytes field; it is also one of the two inputs to
                // throughput.
                withDescription("Data read")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "write_throughput",
                    typeLabel = "Write Throughput",
                    viosMetricResponsePath = listOf("writeBytes")
            ).apply {
                // Raw counter taken from writeBytes; it is the second input to throughput.
                withDescription("Data written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "reads",
                    typeLabel = "Reads",
                    viosMetricResponsePath = listOf("numOfReads")
            ).apply {
                // Raw counter from numOfReads; it feeds operations.
                withDescription("Number of reads")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.READS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "writes",
                    typeLabel = "Writes",
                    viosMetricResponsePath = listOf("numOfWrites")
            ).apply {
                // Raw counter from numOfWrites; it feeds operations.
                withDescription("Number of writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.WRITES)
                asCounter()
            }
    )

    /**
     * Adapters declare no events, so an empty list is passed on rather than null.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    /**
     * The endpoint path is relative to the parent resource. Listing the port definition as a child
     * places ports under each adapter, where the port's own relative path applies.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
            type = "fiber_channel_adapter",
            typeLabel = "Fiber Channel Adapter",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
                    resourcePathRelativeToParent = listOf("storage", "fiberChannelAdapters"),
                    childDefinitions = listOf(FiberChannelPortDefinition.definition)
            )
    )
}
