/*
 * Defines how the HMC integration models an SR-IOV logical port as a resource: a fixed list of
 * metric definitions, an empty event list, and one IBMHMCResourceDefinition that binds both to the
 * network/sriovLogicalPorts endpoint path. The identifier properties and the raw packet and byte
 * counters each name a single key in the response. The two totals have no response path and are
 * instead derived by summing other metrics from this same list. All of it is built once, on first
 * access to the object, and only definition is visible outside it.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * HMC Managed System SRIOV Logical Port resource definition
 */
object SingleRootIoVirtualizationLogicalPortDefinition {



    /**
     * powerSystemKey comes first so each logical port is also tied to its managed system. Every
     * path below is read in one entry of the sriovLogicalPorts list of a VIOS network sample.
     */
    private val metricDefinitions = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                    type = "drc_index",
                    typeLabel = "DRC Index",
                    viosMetricResponsePath = listOf("drcIndex")
            ).apply {
                // Each of the three identifier definitions is a unitless string property flagged
                // as an external identifier, so, alongside powerSystemKey, they act as identifying
                // fields of the port rather than measured values.
                withDescription("DRC index of the SR-IOV adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                    type = "physical_drc_index",
                    typeLabel = "Physical DRC Index",
                    viosMetricResponsePath = listOf("physicalDrcIndex")
            ).apply {
                withDescription("DRC index of associated physical adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                    type = "physical_port_id",
                    typeLabel = "Physical Port ID",
                    viosMetricResponsePath = listOf("physicalPortId")
            ).apply {
                withDescription("Physical port ID of associated physical adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                    type = "received_physical_traffic",
                    typeLabel = "Received Physical Traffic",
                    viosMetricResponsePath = listOf("receivedPhysicalPackets")
            ).apply {
                // The raw packet and byte values are marked as counters because the response
                // reports totals accumulated since reboot, not amounts per sampling interval.
                withDescription("Number of packets received since reboot")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.PACKETS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "sent_physical_traffic",
                    typeLabel = "Sent Physical Traffic",
                    viosMetricResponsePath = listOf("sentPhysicalPackets")
            ).apply {
                withDescription("Number of packets sent since reboot")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.PACKETS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "dropped_physical_traffic",
                    typeLabel = "Dropped Physical Traffic",
                    viosMetricResponsePath = listOf("droppedPhysicalPackets")
            ).apply {
                withDescription("Number of packets dropped since reboot")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.PACKETS)
                asCounter()
                // Only the dropped-packet counter and the two summed totals carry the KPI tag; the
                // sent and received packet and byte counters are left untagged.
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    type = "sent_physical_throughput",
                    typeLabel = "Sent Physical Throughput",
                    viosMetricResponsePath = listOf("sentPhysicalBytes")
            ).apply {
                withDescription("Number of bytes sent since reboot")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "received_physical_throughput",
                    typeLabel = "Received Physical Throughput",
                    viosMetricResponsePath = listOf("receivedPhysicalBytes")
            ).apply {
                withDescription("Number of bytes received since reboot")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                    type = "physical_throughput",
                    typeLabel = "Physical Throughput",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    fromMetrics = listOf("sent_physical_throughput", "received_physical_throughput")
            ).apply {
                // No response path is given here; the value is the SUM of the metrics that
                // fromMetrics names by their type strings, e.g. 1,000 bytes sent plus 4,000 bytes
                // received gives 5,000. Renaming either source type requires the same change in
                // this list.
                withDescription("Data sent and received")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                    type = "physical_traffic",
                    typeLabel = "Physical Traffic",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                    fromMetrics = listOf("sent_physical_traffic", "received_physical_traffic")
            ).apply {
                // Adds the sent and received packet counters, e.g. 30 sent and 70 received gives
                // 100. Dropped packets are not part of this sum.
                withDescription("Total reads and writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.OPS)
                asCounter()
                withTags("KPI")
            }
    )

    /**
     * No events are defined for this resource, so an empty list is passed to the definition below.
     */
    private val eventDefinitions = listOf<IBMHMCEventDefinition>()

    /**
     * The endpoint path steps into network and then sriovLogicalPorts to reach the per-port
     * entries, and each metric's own response path is resolved within one such entry.
     */
    val definition = IBMHMCResourceDefinition(
            type = "single_root_io_virtualization_logical_port",
            typeLabel = "Single Root IO Virtualization Logical Port",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("network", "sriovLogicalPorts"))
    )

}
