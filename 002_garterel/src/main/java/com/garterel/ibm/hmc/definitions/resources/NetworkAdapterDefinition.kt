/*
 * Declares the network adapter resource type as a fixed list of metric definitions, an empty event
 * list, and one public resource definition that joins them with the shared and generic adapter
 * definitions as other types. Physical location and HMC type are keys, the adapter type is a plain
 * property, and the rest are performance counters. Two of those counters, throughput and traffic,
 * are sums of sent and received counters defined in the same list. All values are built once, when
 * the object is first used.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * The annotation only silences an IDE inspection and does not change runtime behaviour.
 */
@Suppress("ReplaceSingleLineLet")
object NetworkAdapterDefinition {

    /**
     * Order in this list is not what sets key order; nameIndex does, so hmc_type (1) comes before
     * physical_location (2) even though it is listed second.
     */
    private val metricDefinitions = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(type = "physical_location",
                    typeLabel = "Physical Location",
                    nameIndex = 2)
                    .apply {
                        withDescription("Physical location of the adapter")
                        asKey()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                    },
            IBMHMCMetricDefinition(type = "hmc_type",
                    typeLabel = "HMC Type",
                    nameIndex = 1)
                    .apply {
                        // The two kinds named here match the shared and generic definitions listed
                        // in fromOtherTypes below.
                        withDescription("Kind of adapter in hmc: Generic, Shared")
                        asKey()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                        // Among the entries built in this list, only this one is also marked as an
                        // external identifier.
                        asExternalIdentifier()
                    },
            IBMHMCMetricDefinition(type = "type",
                    typeLabel = "Type")
                    .apply {
                        withDescription("Type of the adapter")
                        // Unlike the two entries above, this is marked as a property, not a key,
                        // so it is not one of the key parts that nameIndex orders.
                        asProperty()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                    },

            IBMHMCMetricDefinition(type = "throughput",
                    typeLabel = "Throughput",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    fromMetrics = listOf("sent_throughput", "received_throughput"))
                    .apply {
                        // The result is the sum of the two source counters, so 300 bytes sent plus
                        // 700 bytes received gives 1000 bytes. The names in fromMetrics match the
                        // type values of two counters defined later in this list, so renaming
                        // either one needs the same change here.
                        withDescription("Data sent and received")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(type = "traffic",
                    typeLabel = "Traffic",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    fromMetrics = listOf("sent_traffic", "received_traffic"))
                    .apply {
                        // The result is computed the same way as throughput, from the two packet
                        // counters below: 40 sent plus 60 received gives 100.
                        withDescription("Total reads and writes")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.OPS)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(type = "dropped_traffic",
                    typeLabel = "Dropped Traffic")
                    .apply {
                        // This counter is tagged KPI directly and is not part of the traffic sum.
                        withDescription("Counter of packets dropped by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(type = "received_traffic",
                    typeLabel = "Received Traffic")
                    .apply {
                        // This counter has no KPI tag of its own and reaches the KPI set only
                        // through the traffic sum.
                        withDescription("Counter of packets received by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                    },

            IBMHMCMetricDefinition(type = "sent_traffic",
                    typeLabel = "Sent Traffic")
                    .apply {
                        withDescription("Counter of packets sent by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                    },

            IBMHMCMetricDefinition(type = "sent_throughput",
                    typeLabel = "Sent Throughput")
                    .apply {
                        withDescription("Counter of bytes sent by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                    },

            IBMHMCMetricDefinition(type = "received_throughput",
                    typeLabel = "Received Throughput")
                    .apply {
                        withDescription("Counter of bytes received by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                    }
    )

    /**
     * The list is empty, so this resource declares no events of its own.
     */
    private val eventDefinitions = listOf<IBMHMCEventDefinition>()

    /**
     * This is the only public member, and it reads both private lists, which are declared and
     * initialised above it.
     */
    val definition = IBMHMCResourceDefinition(
            type = "network_adapter",
            typeLabel = "Network Adapter",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            fromOtherTypes = listOf(
                    SharedAdapterDefinition.definition,
                    GenericAdapterDefinition.definition
            )
    )

}
