package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResource
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.utils.MetricUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Interface that creates [ExUnoResource] definitions and defines what data needs to run in order to process the data
 * and formulate the models.
 */
interface IResponseParser {
    /**
     * JSON parser responsible for creating the [JsonNode] structures as needed.
     */
    val objectMapper: ObjectMapper

    /**
     * [IResourceDefinition] associated with the parser.
     */
    val resourceDefinition: IResourceDefinition

    /**
     * Raw data collector that the parser can pull additional data from.
     */
    val rawDataCollector: RawDataCollector

    /**
     * Converts the JSON under the [IResourceDefinition]'s base node location into an array of [ExUnoResource]
     * definitions.
     *
     * @return [List] of [IResource] objects.
     */
    fun parseResources(): List<IResource> {
        // Null raw data returns an empty list without parsing anything.
        val mainNode = objectMapper.readTree(getRawData() ?: return emptyList())
        return collectResources(mainNode)
    }

    /**
     * Finds the root node of all resources in the [topNode].
     *
     * @return [JsonNode] that resources are nested under, or `null` if there are none.
     */
    fun getResourceBaseNode(topNode: JsonNode): JsonNode?

    /**
     * Raw JSON data that will be used to generate the [ExUnoResource] definitions.
     *
     * @return String of data containing [ExUnoResource] structures.
     */
    fun getRawData(): String?

    /**
     * Method to add any additional metrics to a resource.
     *
     * @param metrics the list of metrics for the [target] node.  Additional metrics should be added to this list.
     * @param target the resource metrics node to parse for additional metrics.
     */
    fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode)

    /**
     * Extracts any events the node has that need to be modeled as resource events.
     */
    fun getEvents(node: JsonNode): List<IResourceEvent> {
        val eventList = mutableListOf<IResourceEvent>()
        // A node without a "fault" field gets an empty event list. Otherwise it gets exactly one
        // fault event.
        val faultNode = node["fault"] ?: return eventList

        resourceDefinition.getEventDefinition("fault").toEvent(faultNode["message"].asText())
            .let { eventList.add(it) }

        return eventList
    }

    /**
     * Pulls the Resource name if there is one specified, otherwise the [defaultName] will be returned.
     *
     * @param metrics the list of metrics for the object that needs a name.
     * @param defaultName will be returned if there is no name that can be extracted.
     *
     * @return the resource name if found otherwise the default type label.
     */
    fun getResourceName(metrics: List<IMetric>, defaultName: String): String {
        // The first metric tagged "resource_name" supplies the name. If that metric's string value
        // is null, the default is used.
        return metrics.find { it.hasTag("resource_name") }?.stringValue ?: defaultName
    }

    /**
     * Parses the nodes that hold the structure of the [ExUnoResource] definitions.
     */
    private fun collectResources(node: JsonNode): List<IResource> {
        // A missing base node yields no resources.
        val resourcesNode = getResourceBaseNode(node) ?: return emptyList()
        val resources = mutableListOf<IResource>()

        // A base node that is not an array is ignored, so a single object is never treated as one
        // resource.
        if (resourcesNode.isArray) {
            resourcesNode.forEach { resourceNode ->
                resources.add(getBaseMetrics(resourceNode))
            }
        }

        return resources
    }

    /**
     * Creates the base [ExUnoResource] for the [node].
     *
     * All base metrics are added to [metrics] and additional metrics are added by calling into
     * [additionalMetrics].
     */
    fun getBaseMetrics(node: JsonNode): IResource {
        val metrics = mutableListOf<IMetric>()

        addMetricFromNode(metrics, node)
        // Additional metrics run after the base metrics, so implementations can read values
        // already in the list, as the host parser does for uuid and memory.
        additionalMetrics(metrics, node)

        // The name is looked up only after both metric passes, so a name metric added by
        // additionalMetrics can also be picked up.
        return resourceDefinition.toResource(getResourceName(metrics, resourceDefinition.typeLabel), metrics).withEvents(getEvents(node))
    }

    /**
     * Converts the base metrics from [node] into [IMetric] objects and adds them to the [metrics] list.
     */
    fun addMetricFromNode(metrics: MutableList<IMetric>, node: JsonNode) {
        // A failure while converting base metrics is logged and swallowed. The resource is still
        // built, with only the metrics that additionalMetrics manages to add.
        try {
            metrics.addAll(MetricUtils.getMetricsFromNode(node, resourceDefinition.metricDefinitions))
        } catch (t: Throwable) {
            ExUnoLogger.error("Failed to get resource metrics", t)
        }
    }
}
