/*
 * Builds HMC resources that carry hrefs, parent and child links, parent ids and merge keys, and
 * gives each a display name when it is constructed by looking up its type in the collection result
 * definitions. It also declares the shared power system key metric.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class IBMHMCResource(
        type: String,
        typeLabel: String,
        metrics: Collection<IMetric>,
        val hrefs: List<String> = emptyList(),
        val childHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
        val parentHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
        val parentIdsByType: Map<String, Set<Set<TempResource.MergeKey>>> = emptyMap(),
        val mergeMetrics: Set<TempResource.MergeKey> = emptySet()
): ExUnoResource(type, typeLabel, metrics) {

    init {
        // Construction fails with ExUnoException unless this type is listed in
        // resourceDefinitions.
        val definition = IBMHMCCollectionResultDefinition.resourceDefinitions.find { it.type == this.type } ?: throw ExUnoException("Resource type [ $type ] not found in definitions!")
        // Fallback name: values of the metrics that have a name index, ordered by that index
        val backupNameMetrics = definition.myMetricDefinitions.filter { it.nameIndex != null }
        // Values are ordered by their definition's nameIndex, so metrics with index 2 "lpar1" and
        // index 1 "sysA" give "sysA - lpar1".
        val backupName = metrics.filter { metric -> backupNameMetrics.any { it.type == metric.type } }
                .sortedBy { metric -> backupNameMetrics.firstOrNull { it.type == metric.type }?.nameIndex}
                .joinToString(" - ") { it.stringValue }

        logger.debug("Setting resource name to $backupName with metrics ${backupNameMetrics.map { it.type } }")

        // A metric of type "name" wins; only without it is the type label prefixed to the joined
        // fallback values.
        val name = metrics.firstOrNull { it.type == "name" }?.stringValue ?: "$typeLabel - $backupName"
        this.name = name
    }
}

/**
 * A single top-level instance, flagged as a string key and external identifier.
 */
val powerSystemKey = IBMHMCMetricDefinition(
    "power_system_mtms",
    "Power System MTMS",
    isKey = true
).apply {
    withDescription("The Machine Type, Model, and SerialNumber of the power system this is on")
    asKey()
    withCategory(ExUnoCategory.DETAILS)
    withUnits(ExUnoUnit.UNITLESS)
    asString()
    asExternalIdentifier()
}
