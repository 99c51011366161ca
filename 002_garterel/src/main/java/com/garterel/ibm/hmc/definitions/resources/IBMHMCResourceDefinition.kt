/*
 * Describes one resource type by its metric and event definitions, registers both lists with the
 * base definition during construction and indexes the metrics by type for lookup. Resources are
 * built through toResource, which first checks that every key metric the type declares is present.
 * toTempResource builds a TempResource from this definition without that check.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IMetric
import com.garterel.ibm.hmc.client.Endpoint

class IBMHMCResourceDefinition(
    type: String,
    typeLabel: String,
    val hmcMetricDefinitions: List<IBMHMCMetricDefinition>,
    val hmcEventDefinitions: List<IBMHMCEventDefinition>,
    val endpoint: String? = null,
    val resourcePath: List<String>? = null,
    val metricEndpoint: MetricEndpoint? = null,
    val childXmlPaths: Map<IBMHMCResourceDefinition, List<String>> = mapOf(),
    val parentXmlPaths: Map<IBMHMCResourceDefinition, List<List<String>>> = mapOf(),
    val fromOtherTypes: List<IBMHMCResourceDefinition>? = null
) : ResourceDefinition(type, typeLabel) {
    /**
     * Built from the list by type; if two definitions share a type, the later one wins.
     */
    val hmcMetricDefinitionsByType: Map<String, IBMHMCMetricDefinition> = hmcMetricDefinitions.associateBy { it.type }

    init {
        withMetricDefinitions(hmcMetricDefinitions)
        withEventDefinitions(hmcEventDefinitions)
    }

    fun getMyMetricDefinition(type: String): IBMHMCMetricDefinition {
        // Throws instead of returning null, so callers always get a definition.
        return hmcMetricDefinitionsByType[type] ?: throw DefinitionNotFoundException("Could not find metric definition $type in resource type $typeLabel.")
    }

    val myMetricDefinitions: Collection<IBMHMCMetricDefinition>
        get() = hmcMetricDefinitions

    val myEventDefinitions: Collection<IBMHMCEventDefinition>
        get() = hmcEventDefinitions

    override fun toResource(metrics: Collection<IMetric>): IBMHMCResource {
        assertAllKeys(metrics)
        return IBMHMCResource(type, typeLabel, metrics)
    }

    fun toResource(
        metrics: Collection<IMetric>,
        hrefs: List<String> = emptyList(),
        childHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
        parentHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
        parentIdsByType: Map<String, Set<Set<TempResource.MergeKey>>> = emptyMap(),
        mergeMetrics: Set<TempResource.MergeKey> = emptySet()
    ): IBMHMCResource {
        assertAllKeys(metrics)
        // The href and parent maps default to empty, so a resource can be built from metrics
        // alone.
        return IBMHMCResource(type, typeLabel, metrics, hrefs, childHrefsByType, parentHrefsByType, parentIdsByType, mergeMetrics)
    }

    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun toTempResource(
        metrics: MutableCollection<IMetric>,
        endpoint: Endpoint? = null,
        parentIdsByType: Map<String, Set<Set<TempResource.MergeKey>>> = emptyMap()
    ): TempResource {
        // Unlike toResource, no key check happens here.
        return TempResource(
            this,
            metrics,
            endpoint,
            parentIdsByType
        )
    }

    private fun assertAllKeys(metrics: Collection<IMetric>) {
        // A key counts only if some metric flagged isKey has its type. With keys [a, b] and a key
        // metric a, the missing list is [b]. A non-key metric of type b does not satisfy it.
        val missingKeys = keyDefinitions.map { it.type } - metrics.filter { it.isKey }.map { it.type }
        if (missingKeys.any()) {
            // With [b, c] missing, the message reads "Missing Keys: b, c".
            throw KeyNotSpecifiedException(missingKeys.joinToString(separator = ", ", prefix = "Missing Keys: "))
        }
    }

    /**
     * Holds a path relative to the parent plus child definitions, which default to none.
     */
    data class MetricEndpoint(
        val resourcePathRelativeToParent: List<String>,
        val childDefinitions: List<IBMHMCResourceDefinition> = emptyList()
    )
}
