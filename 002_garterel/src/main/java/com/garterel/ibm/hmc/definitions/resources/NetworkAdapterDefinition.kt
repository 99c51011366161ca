package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * The object uses Kotlin's apply builder style throughout, so this inspection is suppressed for
 * the whole object rather than per expression.
 */
@Suppress("ReplaceSingleLineLet")
object NetworkAdapterDefinition {

    /**
     * Order in this list is not what sets key order; keyOrder does, so hmc_type (1) comes before
     * physical_location (2) even though it is listed second.
     */
    private val metricDefinitions = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(key = "physical_location",
                    displayName = "Physical Location",
                    keyOrder = 2)
                    .apply {
                        withDescription("Physical location of the adapter")
                        asKey()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                    },
            IBMHMCMetricDefinition(key = "hmc_type",
                    displayName = "HMC Type",
                    keyOrder = 1)
                    .apply {
                        withDescription("Kind of adapter in hmc: Generic, Shared")
                        asKey()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                        // Only hmc_type is marked as the external identifier; physical_location is
                        // a key but not an identifier.
                        asExternalIdentifier()
                    },
            IBMHMCMetricDefinition(key = "type",
                    displayName = "Type")
                    .apply {
                        withDescription("Type of the adapter")
                        asProperty()
                        withCategory(ExUnoCategory.DETAILS)
                        withUnits(ExUnoUnit.UNITLESS)
                        asString()
                    },

            IBMHMCMetricDefinition(key = "throughput",
                    displayName = "Throughput",
                    calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    keysToSum = listOf("sent_throughput", "received_throughput"))
                    .apply {
                        withDescription("Data sent and received")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(key = "traffic",
                    displayName = "Traffic",
                    calculatedType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    keysToSum = listOf("sent_traffic", "received_traffic"))
                    .apply {
                        withDescription("Total reads and writes")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.OPS)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(key = "dropped_traffic",
                    displayName = "Dropped Traffic")
                    .apply {
                        withDescription("Counter of packets dropped by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                        withTags("KPI")
                    },

            IBMHMCMetricDefinition(key = "received_traffic",
                    displayName = "Received Traffic")
                    .apply {
                        withDescription("Counter of packets received by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                    },

            IBMHMCMetricDefinition(key = "sent_traffic",
                    displayName = "Sent Traffic")
                    .apply {
                        withDescription("Counter of packets sent by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.PACKETS)
                        asCounter()
                    },

            IBMHMCMetricDefinition(key = "sent_throughput",
                    displayName = "Sent Throughput")
                    .apply {
                        withDescription("Counter of bytes sent by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                    },

            IBMHMCMetricDefinition(key = "received_throughput",
                    displayName = "Received Throughput")
                    .apply {
                        withDescription("Counter of bytes received by the adapter since reboot of VIOS")
                        withCategory(ExUnoCategory.PERFORMANCE)
                        withUnits(ExUnoUnit.BYTES)
                        asCounter()
                    }
    )

    /**
     * This resource defines no events; the empty list is still passed so the definition has a
     * value for events.
     */
    private val eventDefinitions = listOf<IBMHMCEventDefinition>()

    /**
     * Resource definition for "network_adapter"; shared and generic adapters are attached as child
     * resources of this resource.
     */
    val definition = IBMHMCResourceDefinition(
            key = "network_adapter",
            displayName = "Network Adapter",
            metrics = metricDefinitions,
            events = eventDefinitions,
            children = listOf(
                    SharedAdapterDefinition.definition,
                    GenericAdapterDefinition.definition
            )
    )

}
