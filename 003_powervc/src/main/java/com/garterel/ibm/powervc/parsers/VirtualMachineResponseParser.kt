/*
 * Parses virtual machine entries from the collector's server JSON into metrics. The base node is
 * the "servers" field. For each target, additionalMetrics adds image, health, MAC address and IP
 * address metrics, then a power state metric. Each metric is appended to the caller's list only
 * when its helper returns a non-null value.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.IMetric
import com.garterel.ibm.powervc.definitions.VirtualMachineDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.utils.MetricUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Response Parser to parse out IVirtualMachine resources from the JSON response the given [RawDataCollector].
 */
class VirtualMachineResponseParser(override val rawDataCollector: RawDataCollector) : IResponseParser
{
    override val objectMapper = ObjectMapper()

    override val resourceDefinition = VirtualMachineDefinition.DEFINITION

    override fun getRawData(): String? = rawDataCollector.virtualMachineRawData

    /**
     * @see [IResponseParser.getResourceBaseNode]
     */
    override fun getResourceBaseNode(topNode: JsonNode): JsonNode? = topNode.get("servers")

    // Maps numeric power_state codes to labels; codes missing from this map, such as 2 or 5, add
    // no power state metric.
    private val powerStateMap = mapOf(0 to "No State", 1 to "Running", 3 to "Paused", 4 to "Shutdown", 6 to "Crashed", 7 to "Suspended")

    /**
     * @see[IResponseParser.additionalMetrics]
     */
    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    override fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode)
    {
        MetricUtils.getSingleMetric(target.get("image"), resourceDefinition.getMetricDefinition("image_id"))?.let { metrics.add(it) }
        MetricUtils.getSingleMetric(target.get("health_status"), resourceDefinition.getMetricDefinition("health"))?.let { metrics.add(it) }
        // MAC and IP lists are built from the whole target node rather than a single child field.
        MetricUtils.getListMetricFromObjectsWithArray(target, resourceDefinition.getMetricDefinition("mac_addresses"))?.let { metrics.add(it) }
        MetricUtils.getListMetricFromObjectsWithArray(target, resourceDefinition.getMetricDefinition("ip_addresses"))?.let { metrics.add(it) }
        // Runs last, so the power state metric follows the other metrics in the list.
        mapToPowerState(target, metrics)

    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    private fun mapToPowerState(node: JsonNode, metrics: MutableList<IMetric>) {
        // A missing power_state field returns here with no metric; Jackson's asInt gives 0 for
        // non-numeric values, which maps to "No State".
        val stateId = node.get("OS-EXT-STS:power_state")?.asInt() ?: return
        val state = powerStateMap[stateId] ?: return
        metrics.add(resourceDefinition.getMetricDefinition("power_state").toMetric(state))
    }
}
