/*
 * Wraps one resource definition, its collected metrics and one endpoint response so that link and
 * merge data can be read before resources are combined. The endpoint's result goes to xmlResult
 * for XML responses or to jsonResult for VIOS and PHYP responses. Self hrefs, child hrefs and
 * parent hrefs are derived from xmlResult alone and stay empty without it. mergeMetrics is
 * computed once from the constructor metrics, so later addMetric calls never change it.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.excavator.dig
import com.garterel.exuno.result.IMetric
import com.garterel.ibm.hmc.getHrefPathOnly
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.extensions.digArrayFromObjectOrArray
import com.garterel.ibm.hmc.processors.PreProcessor
import com.google.gson.JsonObject

/**
 * This is an intermediary class used to hold the metrics discovered at one resource before being merged with
 * other resources. This will allow for one final set of resource definitions to be merged.
 */
class TempResource(val definition: IBMHMCResourceDefinition,
                   val metrics: MutableCollection<IMetric>,
                   endpoint: Endpoint? = null,
                   val parentIdsByType: Map<String, Set<Set<MergeKey>>> = mapOf()) {

    // Convenience vals
    val resourcePath = definition.resourcePath ?: listOf()
    /**
     * With no endpoint the response type is null, so both this and jsonResult fall to the else
     * branch and stay null.
     */
    val xmlResult = when (endpoint?.responseType) {
        Endpoint.ResponseType.XML -> endpoint.jsonResult
        else -> null
    }
    val jsonResult = when (endpoint?.responseType) {
        Endpoint.ResponseType.VIOS -> endpoint.jsonResult     // VIOS returns json
        Endpoint.ResponseType.PHYP -> endpoint.jsonResult     // PHYP returns json
        else -> null
    }

    /**
     * When two metrics share a type, associate keeps the last one, while metrics still holds both.
     */
    val metricsByType = metrics.associate { it.type to it }.toMutableMap()      // Map between type string and metric

    val hrefs: List<String> = xmlResult?.let {
        digArrayFromObjectOrArray(it, resourcePath + "link")
                .filter { it.dig<String>(listOf("rel")).equals("self", ignoreCase = true) } // Only add self links
                .map { it.dig<String>(listOf("href")).getHrefPathOnly() } // Add just the path of the link
    }.orEmpty()
    /**
     * A new PreProcessor over the shared resource definitions is built for each instance, and each
     * child endpoint list is reduced to its paths.
     */
    val childHrefsByType = if (xmlResult != null) {
        PreProcessor(IBMHMCCollectionResultDefinition.resourceDefinitions)
                .getChildEndpoints(definition, xmlResult)
                .map { it.key to it.value.map { it.path } }
                .toMap()
    } else {
        mapOf()
    }

    /**
     * A parent definition is kept only if at least one href was found for it; for example, one
     * path yielding nothing and another yielding two hrefs give that definition two entries.
     */
    val parentHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = definition.parentXmlPaths.mapNotNull { entry ->
        entry.value.mapNotNull { parentXmlPathInFile ->
            definition.resourcePath?.let { resourcePath ->
                xmlResult?.let {
                    digArrayFromObjectOrArray(it, resourcePath)
                            .map { digArrayFromObjectOrArray(it, parentXmlPathInFile).map { it.dig<String>(listOf("href")).getHrefPathOnly() } }
                            .flatten()
                }
            }
        }.flatten().takeIf { it.isNotEmpty() }?.let { entry.key to it }
    }.toMap()

    /**
     * A metric becomes a merge key when a definition metric of the same type has any of the listed
     * source pairs, comes from the metric URL, equals powerSystemKey or is flagged as a merge key;
     * identical keys collapse in the set.
     */
    val mergeMetrics: Set<MergeKey> = metrics.filter { metric ->
        definition.myMetricDefinitions.filter { metricDefinition ->
            metricDefinition.xmlResponsePath != null && metricDefinition.phypMetricResponsePath != null ||
            metricDefinition.viosMetricResponsePath != null && metricDefinition.phypMetricResponsePath != null ||
            metricDefinition.xmlResponsePath != null && metricDefinition.viosMetricResponsePath != null ||
            metricDefinition.customValue != null && metricDefinition.viosMetricResponsePath != null ||
            metricDefinition.customValue != null && metricDefinition.phypMetricResponsePath != null ||
            metricDefinition.fromMetricUrl || metricDefinition == powerSystemKey || metricDefinition.isMergeKey
        }.any { it.type == metric.type }
    }.map { MergeKey(it.type, it.stringValue, definition.type) }    // Map to metric type, metric value, and this resource type
            .toSet()

    /**
     * Data class equality lets keys built by different resources match when type, value and
     * resource type are equal.
     */
    data class MergeKey(val type: String, val value: String, val resourceType: String)

    /**
     * Replaces any earlier metric of this type in the map but appends to metrics, so both entries
     * remain there.
     */
    fun addMetric(metric: IMetric) {
        metricsByType[metric.type] = metric
        metrics.add(metric)
    }
}
