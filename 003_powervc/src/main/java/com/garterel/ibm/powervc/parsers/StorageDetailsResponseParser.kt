/*
 * Turns each raw storage detail document from the collector into one storage resource.
 * parseResources is overridden here, so the getRawData, getResourceBaseNode and additionalMetrics
 * hooks only log a warning. Entries of each document's "host" array contribute metrics from either
 * a "resource" block whose project is "(total)" or a "registration" block. A utilization
 * percentage is then derived from free and total capacity before the resource is built.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.definitions.StorageDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.utils.MetricUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

class StorageDetailsResponseParser(override val rawDataCollector: RawDataCollector) : IResponseParser {
    override val objectMapper = ObjectMapper()
    override val resourceDefinition = StorageDefinition.DEFINITION

    override fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode) {
        ExUnoLogger.warn("Method should not be called")
    }

    private fun getUtilization(metrics: MutableList<IMetric>) {
        // Uses the first metric of each capacity type. If either is missing, or total is zero or
        // negative, no utilization is added. For example, free 25 and total 100 give used 75 and
        // utilization 75.0.
        val free = metrics.find { it.type == resourceDefinition.getMetricDefinition("free_capacity").type }?.numberValue?.toFloat() ?: return
        val total = metrics.find { it.type == resourceDefinition.getMetricDefinition("total_capacity").type }?.numberValue?.toFloat() ?: return
        if(total <= 0f) {
            return
        }
        val used = total - free
        val utilization: Double = used / total * 100.0
        val utilMetric = resourceDefinition.getMetricDefinition("utilization").toMetric(utilization)
        metrics.add(utilMetric)
    }

    override fun getRawData(): String? {
        ExUnoLogger.warn("Method should not be called")
        return null
    }

    override fun getResourceBaseNode(topNode: JsonNode): JsonNode? {
        ExUnoLogger.warn("Method should not be called")
        return null
    }

    override fun getEvents(node: JsonNode): List<IResourceEvent> {
        return emptyList()
    }

    override fun parseResources(): List<IResource> {
        val resourceList = mutableListOf<IResource>()
        // Yields one resource per raw document, in collector order. No raw data gives an empty
        // list.
        rawDataCollector.storageRawData.forEach { rawData ->
            resourceList.add(getSingleStorageDetails(rawData))
        }
        return resourceList
    }

    private fun getSingleStorageDetails(rawData: String): IResource {
        val json = objectMapper.readTree(rawData)
        val hostNode = json.get("host")
        val metrics = mutableListOf<IMetric>()
        if(hostNode.isArray) {
            hostNode.forEach { node ->
                metrics.addAll(getMetrics(node))
            }
        }
        // Runs after all host entries are merged, so the capacity metrics may come from different
        // entries of the same document.
        getUtilization(metrics)
        return resourceDefinition.toResource(getResourceName(metrics, "Storage"), metrics)
    }

    private fun getMetrics(node: JsonNode): List<IMetric> {
        // A node that has both blocks is read only as a resource node.
        if(node.has("resource")) {
            return handleResourceNode(node)
        }

        if(node.has("registration")) {
            return handleRegistrationNode(node)
        }

        return emptyList()
    }

    private fun handleResourceNode(node: JsonNode): List<IMetric> {
        val project = node.get("resource")?.get("project")?.asText()
        // Only the aggregate "(total)" row is read. Per-project rows yield no metrics.
        if("(total)" == project) {
            return MetricUtils.getMetricsFromNode(node.get("resource"), resourceDefinition.metricDefinitions)
        }

        return emptyList()
    }

    private fun handleRegistrationNode(node: JsonNode): List<IMetric> {
        val regNode = node.get("registration") ?: return emptyList()
        return MetricUtils.getMetricsFromNode(regNode, resourceDefinition.metricDefinitions)
    }
}
