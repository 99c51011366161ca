/*
 * Supplies the network-specific hooks of IResponseParser: raw JSON is taken from the collector's
 * network data and resources are read from the top-level "networks" node. No extra metrics or
 * events are produced.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.definitions.NetworkDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

class NetworkResponseParser(override val rawDataCollector: RawDataCollector) : IResponseParser {
    override val objectMapper = ObjectMapper()
    override val resourceDefinition = NetworkDefinition.DEFINITION
    /**
     * Left empty, so network resources carry only the metrics read from their own nodes.
     */
    override fun additionalMetrics(metrics: MutableList<IMetric>, target: JsonNode) {
        /* no implementation */
    }

    override fun getRawData(): String? {
        return rawDataCollector.networkRawData
    }

    override fun getResourceBaseNode(topNode: JsonNode): JsonNode? {
        return topNode.get("networks")
    }

    override fun getEvents(node: JsonNode): List<IResourceEvent> {
        return emptyList()
    }
}
