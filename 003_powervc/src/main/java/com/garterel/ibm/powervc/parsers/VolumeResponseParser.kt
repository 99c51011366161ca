/*
 * Parses volume entries from the "volumes" field of the collector's volume JSON. For each volume
 * it adds only a health metric, and it reports no events.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.definitions.VolumeDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.utils.MetricUtils
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Response Parser to parse out IVolume resources from the JSON response the given [RawDataCollector].
 */
class VolumeResponseParser(override val rawDataCollector: RawDataCollector) : IResponseParser
{
    override val objectMapper = ObjectMapper()
    override val resourceDefinition = VolumeDefinition.DEFINITION

    /**
     * @see [IResponseParser.getEvents]
     */
    override fun getEvents(node: JsonNode): List<IResourceEvent> = emptyList()

    override fun getRawData(): String? = rawDataCollector.volumeRawData

    /**
     * @see[IResponseParser.additionalMetrics]
     */
    @Throws(DefinitionNotFoundException::class)
    override fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode)
    {
        // The health metric is added only when getSingleMetric returns non-null for the
        // health_status field.
        MetricUtils.getSingleMetric(target.get("health_status"), resourceDefinition.getMetricDefinition("health"))?.let { metrics.add(it) }
    }

    /**
     * @see [IResponseParser.getResourceBaseNode]
     */
    override fun getResourceBaseNode(topNode: JsonNode) = topNode.get("volumes")
}
