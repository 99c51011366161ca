/*
 * Declares, as data only, how one virtual Ethernet adapter resource is described: which
 * identifying fields form its key, which property it carries and which counters are read or
 * derived. Every entry other than powerSystemKey is an IBMHMCMetricDefinition built by its
 * constructor and then configured inside an also block, so each builder call acts on that same
 * instance before it joins the list. Raw counters name a single-element viosMetricResponsePath,
 * while calculated entries give no path and list other entries' keys in fromMetrics instead. The
 * metric list, an empty event list and a metric endpoint path are bundled into one
 * IBMHMCResourceDefinition, exposed as definition.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

object VirtualEthernetAdapterDefinition{
  /**
   * Entries that call asKey are vlan_id, vswitch_id and physical_location, alongside
   * powerSystemKey, which is referenced without an import and so resolves within this package. The
   * list is private, so callers reach it only through definition below.
   */
  private val metricDefinitions = listOf(
    powerSystemKey,
    IBMHMCMetricDefinition("vlan_id", "VLAN ID", viosMetricResponsePath = listOf("vlanId")).also {
      // The vlanId field of the response feeds this integer key, and asExternalIdentifier flags it
      // as one of the two entries here marked that way, the other being vswitch_id.
      it.withDescription("VLAN ID of this Adapter")
      it.asKey()
      it.withCategory(ExUnoCategory.DETAILS)
      it.withUnits(ExUnoUnit.UNITLESS)
      it.asInteger()
      it.asExternalIdentifier()
    },
    IBMHMCMetricDefinition("vswitch_id", "VSwitch ID", viosMetricResponsePath = listOf("vswitchId")).also {
      it.withDescription("VSwitch ID of this adapter")
      it.asKey()
      it.withCategory(ExUnoCategory.DETAILS)
      it.withUnits(ExUnoUnit.UNITLESS)
      it.asInteger()
      it.asExternalIdentifier()
    },

    // Properties
    IBMHMCMetricDefinition("physical_location", "Physical Location", viosMetricResponsePath = listOf("physicalLocation"),
            nameIndex = 0, isMergeKey = true).also {
      // This is the only entry here that passes nameIndex and isMergeKey, on top of being a key
      // with a string value.
      it.withDescription("Physical location code")
      it.asKey()
      it.withCategory(ExUnoCategory.DETAILS)
      it.withUnits(ExUnoUnit.UNITLESS)
      it.asString()
    },
    IBMHMCMetricDefinition("is_port_vlan_id", "Is Port VLAN ID", viosMetricResponsePath = listOf("isPortVLANID")).also{
      // This boolean is registered as a property rather than as a key or counter, so it has no
      // counter semantics and no KPI tag.
      it.withDescription("True: Port VLAN Id, False: additional VLAN IDs")
      it.asProperty()
      it.withCategory(ExUnoCategory.DETAILS)
      it.withUnits(ExUnoUnit.UNITLESS)
      it.asBoolean()
    },

    // Calculated metrics
    // Throughput
    IBMHMCMetricDefinition("physical_throughput", "Physical Throughput",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM, fromMetrics = listOf("sent_physical_throughput", "received_physical_throughput")).also {
      // No response path is given here, and the value is the SUM of the two keys in fromMetrics:
      // for example, 1,000 sent plus 3,000 received physical bytes gives 4,000. Both keys match
      // entries defined further down this list, so renaming either source entry requires updating
      // fromMetrics too.
      it.withDescription("Data sent and received")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
      it.withTags("KPI")
    },
    // Traffic
    IBMHMCMetricDefinition("physical_traffic", "Physical Traffic",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM, fromMetrics = listOf("sent_physical_traffic", "received_physical_traffic")).also {
      // This sums the sent and received physical packet counters, so 20 sent and 5 received
      // packets give 25.
      it.withDescription("Total reads and writes")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.OPS)
      it.asCounter()
      it.withTags("KPI")
    },
    // Throughput
    IBMHMCMetricDefinition("throughput", "Throughput",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM, fromMetrics = listOf("sent_throughput", "received_throughput")).also {
      // This follows the same pattern as physical_throughput but draws on the sent_throughput and
      // received_throughput counters rather than the physical ones.
      it.withDescription("Data sent and received")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
      it.withTags("KPI")
    },
    // Traffic
    IBMHMCMetricDefinition("traffic", "Traffic",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM, fromMetrics = listOf("sent_traffic", "received_traffic")).also {
      it.withDescription("Total reads and writes")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.OPS)
      it.asCounter()
      it.withTags("KPI")
    },

    // Received physical traffic (received physical packets)
    IBMHMCMetricDefinition("received_physical_traffic", "Received Physical Traffic", viosMetricResponsePath = listOf("receivedPhysicalPackets")).also {
      // From here on, each entry reads one counter straight from the response field named in its
      // path, and the descriptions count from the last reboot.
      it.withDescription("Number of physical packets received since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
    },
    // Sent physical traffic (sent physical packets)
    IBMHMCMetricDefinition("sent_physical_traffic", "Sent Physical Traffic", viosMetricResponsePath = listOf("sentPhysicalPackets")).also {
      it.withDescription("Number of physical packets sent since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
    },
    // Dropped physical traffic (dropped physical packets)
    IBMHMCMetricDefinition("dropped_physical_traffic", "Dropped Physical Traffic", viosMetricResponsePath = listOf("droppedPhysicalPackets")).also {
      it.withDescription("Number of physical packets dropped since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
    },
    // Sent physical throughput (sent physical bytes)
    IBMHMCMetricDefinition("sent_physical_throughput", "Sent Physical Throughput", viosMetricResponsePath = listOf("sentPhysicalBytes")).also{
      it.withDescription("Number of physical bytes sent since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
    },
    // Received physical throughput (received physical bytes)
    IBMHMCMetricDefinition("received_physical_throughput", "Received Physical Throughput", viosMetricResponsePath = listOf("receivedPhysicalBytes")).also{
      it.withDescription("Number of physical bytes received since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
    },
    // Received traffic (received packets)
    IBMHMCMetricDefinition("received_traffic", "Received Traffic", viosMetricResponsePath = listOf("receivedPackets")).also {
      it.withDescription("Number of packets received since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
    },
    // Sent Traffic (sent packets)
    IBMHMCMetricDefinition("sent_traffic", "Sent Traffic", viosMetricResponsePath = listOf("sentPackets")).also{
      it.withDescription("Number of packets sent since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
    },
    // Dropped traffic (dropped packets)
    IBMHMCMetricDefinition("dropped_traffic", "Dropped Traffic", viosMetricResponsePath = listOf("droppedPackets")).also {
      it.withDescription("Number of packets dropped since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.PACKETS)
      it.asCounter()
      // Of the raw counters, only dropped_traffic carries the KPI tag; dropped_physical_traffic
      // does not.
      it.withTags("KPI")
    },
    // Sent Throughput (sent bytes)
    IBMHMCMetricDefinition("sent_throughput", "Sent Throughput", viosMetricResponsePath = listOf("sentBytes")).also {
      it.withDescription("Number of bytes sent since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
    },
    // Received Throughput (received bytes)
    IBMHMCMetricDefinition("received_throughput", "Received Throughput", viosMetricResponsePath = listOf("receivedBytes")).also{
      it.withDescription("Number of bytes received since reboot")
      it.withCategory(ExUnoCategory.PERFORMANCE)
      it.withUnits(ExUnoUnit.BYTES)
      it.asCounter()
    }
  )

  /**
   * No events are defined for this resource, and the explicit type argument lets the empty list
   * still match the IBMHMCEventDefinition list the constructor below receives.
   */
  private val eventDefinitions = listOf<IBMHMCEventDefinition>()

  /**
   * The string id and display name come first, then the two lists. metricEndpoint names the path
   * segments network and virtualEthernetAdapters, in that order.
   */
  val definition = IBMHMCResourceDefinition(
    "virtual_ethernet_adapter",
    "Virtual Ethernet Adapter",
    metricDefinitions,
    eventDefinitions,
    metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("network", "virtualEthernetAdapters"))
  )

}
