/*
 * Describes the port resource that the adapter definition nests under its endpoint as a child. It
 * uses the same pattern: a metric list, an empty event list and a resource definition built from
 * both, declared in that order because object properties initialize top to bottom. Its metric
 * types match the adapter's one for one. The only difference in configuration is that the
 * physical_location key carries no isMergeKey flag. The endpoint gives only a path relative to the
 * parent and declares no child definitions, so the nesting ends at ports.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * Resource definition for the ports of a fiber channel adapter.
 */
object FiberChannelPortDefinition {

    /**
     * The type strings match the adapter's, so a port and its adapter report metrics under the
     * same names. The two calculated entries name their inputs by these strings and so depend on
     * them staying unchanged.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                    type = "physical_location",
                    typeLabel = "Physical Location",
                    viosMetricResponsePath = listOf("physicalLocation")
            ).apply {
                // This is the port's key. Unlike the adapter's physical_location, it carries no
                // isMergeKey flag.
                withDescription("Physical location of the fiber channel port")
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
                // As on the adapter, the wwpn value also serves as the external identifier.
                withDescription("World Wide Port Name of the fiber channel port")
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
                // Stored as a unitless string property, with no numeric parsing.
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
                // The SUM adds the two byte counters of this port: 2048 read plus 1024 written
                // gives 3072.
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
                // The SUM adds reads and writes: 5 reads plus 7 writes gives 12, reported in OPS.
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
                // Raw counter from readBytes; it is an input to throughput.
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
                // Raw counter from writeBytes; it is the other input to throughput.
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
     * Ports declare no events, so an empty list is passed on.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    /**
     * The adapter's definition refers to this property, so it must already be set when
     * FiberChannelAdapterDefinition initializes; referring to this object from the adapter
     * triggers that initialization. The relative path "ports" is read beneath the parent, and no
     * childDefinitions are given.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
            type = "fiber_channel_port",
            typeLabel = "Fiber Channel Port",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
                    resourcePathRelativeToParent = listOf("ports")
            )
    )
}
