/*
 * Builds the metric set for a generic adapter resource once, when the object is first accessed,
 * and exposes it as definition. Each metric is an IBMHMCMetricDefinition configured by chained
 * calls inside apply. Most metrics read a value from the VIOS response at viosMetricResponsePath.
 * Throughput and traffic are SUM metrics that refer to other metrics by their type strings. The
 * init block must fill metricDefinitions before building definition, because the resource
 * definition takes the finished list.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

object GenericAdapterDefinition {

    /**
     * This has no initializer, so Kotlin requires the init block to assign it exactly once before
     * the object is used.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition>
    /**
     * No events are defined for this resource, so the resource definition receives an empty list.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    /**
     * Assigned last in init, after every metric definition exists, so readers always get the
     * complete list.
     */
    val definition: IBMHMCResourceDefinition

    init {
        // nameIndex 0 with isMergeKey makes the physical location the first key part after the
        // shared power system key, so two adapters in one system differ only by this value.
        val physicalLocationDefinition = IBMHMCMetricDefinition(
                "physical_location",
                "Physical Location",
                viosMetricResponsePath = listOf("physicalLocation"),
                nameIndex = 0,
                isMergeKey = true
        ).apply {
            withDescription("Physical location of the generic adapter")
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        }

        // This uses asProperty where physical_location uses asKey, and it has no nameIndex or
        // isMergeKey.
        val typeDefinition = IBMHMCMetricDefinition(
                "type",
                "Type",
                viosMetricResponsePath = listOf("type")
        ).apply {
            withDescription("Type of the generic adapter")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        }

        // The fromMetrics entries must match the type strings of the sent_throughput and
        // received_throughput definitions below, so renaming either one means changing this list.
        // For example, 100 sent bytes and 250 received bytes give a throughput of 350.
        val throughputDefinition = IBMHMCMetricDefinition(
                "throughput",
                "Throughput",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("sent_throughput", "received_throughput")
        ).apply {
            withDescription("Data sent and received")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
            withTags("KPI")
        }

        // Only sent_traffic and received_traffic are added, so dropped_traffic is not part of this
        // total. For example, 40 sent packets and 60 received packets give a traffic of 100.
        val trafficDefinition = IBMHMCMetricDefinition(
                "traffic",
                "Traffic",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("sent_traffic", "received_traffic")
        ).apply {
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        }

        // This is read directly from droppedPackets. Unlike the sent and received packet counters,
        // it carries the KPI tag.
        val droppedTrafficDefinition = IBMHMCMetricDefinition(
                "dropped_traffic",
                "Dropped Traffic",
                viosMetricResponsePath = listOf("droppedPackets")
        ).apply {
            withDescription("Counter of packets dropped by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
            withTags("KPI")
        }

        // This is one of the two sources named in traffic's fromMetrics. Changing its type string
        // breaks that sum.
        val receivedTrafficDefinition = IBMHMCMetricDefinition(
                "received_traffic",
                "Received Traffic",
                viosMetricResponsePath = listOf("receivedPackets")
        ).apply {
            withDescription("Counter of packets received by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
        }

        val sentTrafficDefinition = IBMHMCMetricDefinition(
                "sent_traffic",
                "Sent Traffic",
                viosMetricResponsePath = listOf("sentPackets")
        ).apply {
            withDescription("Counter of packets sent by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.PACKETS)
            asCounter()
        }

        // This is one of the two sources named in throughput's fromMetrics. It is counted in
        // BYTES, like the sum.
        val sentThroughputDefinition = IBMHMCMetricDefinition(
                "sent_throughput",
                "Sent Throughput",
                viosMetricResponsePath = listOf("sentBytes")
        ).apply {
            withDescription("Counter of bytes sent by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        }

        val receivedThroughputDefinition = IBMHMCMetricDefinition(
                "received_throughput",
                "Received Throughput",
                viosMetricResponsePath = listOf("receivedBytes")
        ).apply {
            withDescription("Counter of bytes received by the adapter since reboot of VIOS")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        }

        // powerSystemKey is not declared in this object, and it comes first in the list. The SUM
        // metrics are listed before the metrics they name in fromMetrics.
        metricDefinitions = listOf(
                powerSystemKey,
                physicalLocationDefinition,
                typeDefinition,
                throughputDefinition,
                trafficDefinition,
                droppedTrafficDefinition,
                receivedTrafficDefinition,
                sentTrafficDefinition,
                sentThroughputDefinition,
                receivedThroughputDefinition
        )

        // The type string generic_adapter names this resource. Metric data comes from the endpoint
        // path network then genericAdapters.
        definition = IBMHMCResourceDefinition(
                "generic_adapter",
                "Generic Adapter",
                hmcMetricDefinitions = metricDefinitions,
                hmcEventDefinitions = eventDefinitions,
                metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("network", "genericAdapters"))
        )
    }

}
