package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

/**
 * This definition defines the collection of /storage/genericVirtualAdapters endpoint from HMC.
 */
object GenericVirtualAdapterDefinition {
    /**
     * The calculated metrics use the ids of the interval metrics, so renaming one of those ids
     * without also updating fromMetrics leaves the sum without its inputs.
     */
    private val metricDefinitions = listOf(
        powerSystemKey,

        /************************************ Properties and Inventory Tags ************************************/

        // These are tags/annotations without changing values that are used for inventory and grouping.
        IBMHMCMetricDefinition(
            type = "physical_location" ,
            typeLabel = "Physical Location",
            xmlResponsePath = listOf("content", "VirtualSCSIClientAdapter:VirtualSCSIClientAdapter", "ServerAdapter", "LocationCode", XML_TEXT_CONTENT),
            viosMetricResponsePath = listOf("physicalLocation")).apply {
            // The location is taken from the XML content path of the adapter entry, and from the
            // physicalLocation attribute of the VIOS metrics; both merge into one resource.
            withDescription("Physical location of the adapter")
            // This is the only key in the list, so changing its paths changes which
            // adapters are treated as the same resource.
            asKey() // uniquely identifies this resource
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            type = "type" ,
            typeLabel = "Type",
            viosMetricResponsePath = listOf("type")).apply {
            withDescription("Type of the adapter")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },

        /************************************ Calculated Metrics ************************************/

        IBMHMCMetricDefinition(
                type = "throughput",
                typeLabel = "Throughput",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("read_throughput", "write_throughput")).apply {
            withDescription("Data read and written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            // It is marked as a counter because both of its inputs are counters.
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
                type = "operations",
                typeLabel = "Operations",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("reads", "writes")).apply {
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        },

        /************************************ Interval Data ************************************/

        IBMHMCMetricDefinition(
                type = "read_throughput",
                typeLabel = "Read Throughput",
                viosMetricResponsePath = listOf("readBytes")).apply {
            withDescription("Data read")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
                type = "write_throughput",
                typeLabel = "Write Throughput",
                viosMetricResponsePath = listOf("writeBytes")).apply {
            withDescription("Data written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
                type = "reads",
                typeLabel = "Reads",
                viosMetricResponsePath = listOf("numOfReads")).apply {
            withDescription("Number of reads")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.READS)
            asCounter()
        },
        IBMHMCMetricDefinition(
                type = "writes",
                typeLabel = "Writes",
                viosMetricResponsePath = listOf("numOfWrites")).apply {
            withDescription("Number of writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.WRITES)
            asCounter()
        }
    )

    /**
     * The list is empty, so this resource raises no events. The list is typed explicitly because
     * an empty listOf cannot infer the element type.
     */
    private val eventDefinitions = listOf<IBMHMCEventDefinition>()

    /**
     * The resource definition for generic virtual adapters.
     */
    val definition = IBMHMCResourceDefinition(
        type = "generic_virtual_adapter",
        typeLabel = "Generic Virtual Adapter",
        hmcMetricDefinitions = metricDefinitions,
        hmcEventDefinitions = eventDefinitions,
        resourcePath = listOf("entry"),
        metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("storage", "genericVirtualAdapters"))
    )
}
