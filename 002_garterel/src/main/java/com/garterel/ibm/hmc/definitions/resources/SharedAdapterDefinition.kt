/*
 * Describes the shared network adapter resource as a public `definition` built from a private
 * metric list and an empty event list. Most metrics read one field of the VIOS metric response,
 * named by `viosMetricResponsePath`. The two `SUM` metrics read no field. They name other entries
 * of this list by id through `fromMetrics`. Each entry is configured by chained builder calls
 * inside `apply`.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

object SharedAdapterDefinition {

    /**
     * `powerSystemKey` is declared outside this object and is placed ahead of the adapter-specific
     * entries. Renaming any id used in a `fromMetrics` list also requires updating that list,
     * since the link is by string only.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
        powerSystemKey,
        IBMHMCMetricDefinition(
            "physical_location",
            "Physical Location",
            viosMetricResponsePath = listOf("physicalLocation"),
            nameIndex = 0,
            isMergeKey = true
        ).apply {
            withDescription("Physical location of the shared adapter")
            // This is the only entry here built with `isMergeKey = true` and `nameIndex = 0`, and
            // it is also marked as a key.
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            "type",
            "Type",
            viosMetricResponsePath = listOf("type")
        ).apply {
            withDescription("Type of the shared adapter")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            "throughput",
            "Throughput",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
            fromMetrics = listOf("sent_throughput", "received_throughput")
        ).apply {
            // Takes its inputs from the `sent_throughput` and `received_throughput` byte counters
            // declared further down. It keeps their `BYTES` unit and adds the KPI tag, which they
            // lack.
            withDescription("Data sent and received")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            "traffic",
            "Traffic",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
            fromMetrics = listOf("sent_traffic", "received_traffic")
        ).apply {
            // Built from the `sent_traffic` and `received_traffic` ids declared below. Its unit is
            // `OPS`, while those sources are declared in `PACKETS`.
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            "dropped_traffic",
            "Dropped Traffic",
            viosMetricResponsePath = listOf("droppedPackets")
        ).apply {
            // This counter is tagged KPI on its own and is not one of the `traffic` inputs.
            withDescription("Counter of packets dropped by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            "received_traffic",
            "Received Traffic",
            viosMetricResponsePath = listOf("receivedPackets")
        ).apply {
            withDescription("Counter of packets received by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            "sent_traffic",
            "Sent Traffic",
            viosMetricResponsePath = listOf("sentPackets")
        ).apply {
            withDescription("Counter of packets sent by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            "sent_throughput",
            "Sent Throughput",
            viosMetricResponsePath = listOf("sentBytes")
        ).apply {
            withDescription("Counter of bytes sent by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        },
        IBMHMCMetricDefinition(
            "received_throughput",
            "Received Throughput",
            viosMetricResponsePath = listOf("receivedBytes")
        ).apply {
            withDescription("Counter of bytes received by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        }
    )

    /**
     * No events are defined for this resource, so the definition is built with an empty list.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = emptyList()

    /**
     * This is the only public member. Metrics are fetched from the endpoint built with the path
     * segments `network` and `sharedAdapters`.
     */
    val definition = IBMHMCResourceDefinition(
        "shared_adapter",
        "Shared Adapter",
        metricDefinitions,
        eventDefinitions,
        metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("network", "sharedAdapters"))
    )
}
