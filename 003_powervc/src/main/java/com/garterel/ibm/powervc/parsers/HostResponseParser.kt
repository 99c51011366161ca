/*
 * Builds host resources from the hypervisors list in the collected host data, using the shared
 * IResponseParser flow, and adds host-specific metrics. For each host node the base metrics are
 * built first, then additionalMetrics appends health, service name, CPU utilization and memory
 * utilization. Both utilization metrics read values already in the list, so they depend on running
 * after the base metrics.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.ibm.powervc.definitions.HostDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.utils.MetricUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Parser that processes results for a [HostDefinition].
 */
class HostResponseParser(override val rawDataCollector: RawDataCollector): IResponseParser {
    override val objectMapper = ObjectMapper()
    override val resourceDefinition: ResourceDefinition = HostDefinition.DEFINITION

    override fun getRawData() = rawDataCollector.hostRawData
    override fun getResourceBaseNode(topNode: JsonNode) = topNode["hypervisors"]

    override fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode) {
        MetricUtils.getSingleMetric(target["health_status"],
                resourceDefinition.getMetricDefinition("health"))
                ?.let { metrics.add(it) }

        MetricUtils.getSingleMetric(target["service"],
                resourceDefinition.getMetricDefinition("name"))
                ?.let { metrics.add(it) }

        getCpuUtilization(metrics)
        getMemoryUtilization(metrics)
    }

    /**
     * Uses the host's CPU measurements to determine the latest CPU utilization.
     */
    private fun getCpuUtilization(metrics: MutableList<IMetric>) {
        // The host's uuid metric is the key into the CPU measures map, and without it no CPU
        // metric is added.
        val hostUuid = metrics.firstOrNull { it.type == "uuid" }?.stringValue ?: return
        val rawData = rawDataCollector.hostCpuMeasures[hostUuid] ?: return
        val json = objectMapper.readTree(rawData)

        if (json.isArray && json.size() > 0) {
            // The final entry of the measures array is used, and its third element is read as the
            // utilization value.
            val latest = json.last()
            metrics.add(resourceDefinition.getMetricDefinition("cpu_utilization").toMetric(latest[2].asDouble()))
        }
    }

    /**
     * Uses the previously created metrics to determine overall memory utilization.
     */
    private fun getMemoryUtilization(metrics: MutableList<IMetric>) {
        // If any of the three memory metrics is missing, no utilization metric is added.
        val totalMemory = metrics.firstOrNull { it.type == "total_memory" }?.numberValue?.toDouble() ?: return
        val usedMemory = metrics.firstOrNull { it.type == "used_memory" }?.numberValue?.toDouble() ?: return
        val reservedMemory = metrics.firstOrNull { it.type == "reserved_memory" }?.numberValue?.toDouble() ?: return

        // This skips division by a zero or negative total.
        if (totalMemory <= 0) return

        // For example, used 48, reserved 16 and total 128 give (64 / 128) * 100 = 50.0.
        val memoryUtilization = ((usedMemory + reservedMemory) / totalMemory) * 100

        metrics.add(resourceDefinition.getMetricDefinition("memory_utilization").toMetric(memoryUtilization))
    }
}
