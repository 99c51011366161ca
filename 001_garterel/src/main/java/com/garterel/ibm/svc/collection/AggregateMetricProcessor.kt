/*
 * Adds derived metrics to collected resources in two passes, both driven by the SVC result
 * definition. The first pass computes each metric from a resource's children; the second computes
 * it from the resource itself. Each pass keeps only the definitions with a non-empty metric list
 * and fetches resources of that type from the shared collectionResult. It skips resources that are
 * not ExUnoResource and adds metrics to them in place.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.svc.IBMSVCDataCollector

object AggregateMetricProcessor {

    fun process(collectionResult: ICollectionResult) {
        processAggregatedRelativesMetrics(collectionResult)
        processAggregateMetrics(collectionResult)
    }

    private fun processAggregatedRelativesMetrics(collectionResult: ICollectionResult) {
        // Filtering up front means resource types with no relatives metrics are never looked up in
        // collectionResult.
        val resourceDefinitions = IBMSVCDataCollector.SVC_COLLECTION_RESULT_DEFINITION.svcResourceDefinitions.filter {
            it.aggregatedRelativesMetrics.isNotEmpty()
        }

        for (resourceDefinition in resourceDefinitions) {
            val resources = collectionResult.getResourcesOfType(resourceDefinition.type)
            for (resource in resources) {

                // Only ExUno resources can receive the aggregated metrics.
                if (resource is ExUnoResource) {
                    for (aggregatedRelativeMetric in resourceDefinition.aggregatedRelativesMetrics) {

                        // The children are computed by using the unique id of the resource we wish to
                        // aggregate over.
                        val children = collectionResult.getChildrenOf(resource.uniqueId)
                        // A null result skips only this metric; the remaining metrics for the same
                        // resource are still computed.
                        val metricValue: Number = aggregatedRelativeMetric.calculateMetric(children) ?: continue
                        val metric = resourceDefinition.toMetric(aggregatedRelativeMetric.type, metricValue)
                        resource.addMetric(metric)
                    }
                }
            }
        }
    }

    private fun processAggregateMetrics(collectionResult: ICollectionResult) {
        val resourceDefinitions = IBMSVCDataCollector.SVC_COLLECTION_RESULT_DEFINITION.svcResourceDefinitions.filter {
            it.aggregatedMetrics.isNotEmpty()
        }

        for (resourceDefinition in resourceDefinitions) {
            val resources = collectionResult.getResourcesOfType(resourceDefinition.type)
            for (resource in resources) {

                // Only ExUno resources can receive the aggregated metrics.
                if (resource is ExUnoResource) {
                    for (aggregatedMetric in resourceDefinition.aggregatedMetrics) {
                        // The value comes from the resource alone; a null result skips only this
                        // metric.
                        val metricValue: Number = aggregatedMetric.calculateMetric(resource) ?: continue
                        val metric = resourceDefinition.toMetric(aggregatedMetric.type, metricValue)
                        resource.addMetric(metric)
                    }
                }
            }
        }
    }
}
