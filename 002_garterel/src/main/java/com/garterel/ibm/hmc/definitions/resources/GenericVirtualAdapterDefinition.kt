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
     * without also updating calculatedFrom leaves the sum without its inputs.
     */
    private val metricDefinitions = listOf(
        powerSystemKey,

        /************************************ Properties and Inventory Tags ************************************/

        // These are tags/annotations without changing values that are used for inventory and grouping.
        IBMHMCMetricDefinition(
            id = "physical_location" ,
            label = "Physical Location",
            propertyPath = listOf("content", "VirtualSCSIClientAdapter:VirtualSCSIClientAdapter", "ServerAdapter", "LocationCode", XML_TEXT_CONTENT),
            attributePath = listOf("physicalLocation"),
            id2FallbackList = listOf("physicalLocation"),
            arrayIndex = 0,
            fallbackToAttribute = true).apply {
            // The location is taken from the XML content path first, from the first element
            // (arrayIndex 0). If that path gives nothing, it falls back to the physicalLocation
            // attribute.
            withDescription("Physical location of the adapter")
            // This is the only key in the list, so changing its path or fallback changes which
            // adapters are treated as the same resource.
            asKey() // uniquely identifies this resource
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            id = "type" ,
            label = "Type",
            attributePath = listOf("type")).apply {
            withDescription("Type of the adapter")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },

        /************************************ Calculated Metrics ************************************/

        IBMHMCMetricDefinition(
                id = "throughput",
                label = "Throughput",
                calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
                calculatedFrom = listOf("read_throughput", "write_throughput")).apply {
            withDescription("Data read and written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            // It is marked as a counter because both of its inputs are counters.
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
                id = "operations",
                label = "Operations",
                calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
                calculatedFrom = listOf("reads", "writes")).apply {
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        },

        /************************************ Interval Data ************************************/

        IBMHMCMetricDefinition(
                id = "read_throughput",
                label = "Read Throughput",
                attributePath = listOf("readBytes")).apply {
            withDescription("Data read")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
                id = "write_throughput",
                label = "Write Throughput",
                attributePath = listOf("writeBytes")).apply {
            withDescription("Data written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
                id = "reads",
                label = "Reads",
                attributePath = listOf("numOfReads")).apply {
            withDescription("Number of reads")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.READS)
            asCounter()
        },
        IBMHMCMetricDefinition(
                id = "writes",
                label = "Writes",
                attributePath = listOf("numOfWrites")).apply {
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
        id = "generic_virtual_adapter",
        label = "Generic Virtual Adapter",
        metricDefinitions = metricDefinitions,
        eventDefinitions = eventDefinitions,
        apiAttributeList = listOf("entry"),
        metricEndPoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("storage", "genericVirtualAdapters"))
    )
}
