/*
 * Builds one CPU-percent measures URL per host and appends it to the shared service catalog. Host
 * ids and hostnames come from the collector's hypervisor JSON. The data argument is a JSON array
 * of resources, and each resource's original_resource_id is matched by suffix against those
 * hostnames to find the resource id for a host. Each match becomes a (hostId, URL) pair whose
 * start time is the current UTC minute. The catalog is changed in place and also returned.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.http.ServiceCatalog
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/**
 * This class is used to parse identify HOST metrics urls
 */
class ResourceMetricsParser(val serviceCatalog: ServiceCatalog, val rawDataCollector: RawDataCollector) {
    private val objectMapper = ObjectMapper()
    private val timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

    fun parseHostMetricsUrls(data: String) : ServiceCatalog {
        ExUnoLogger.debug("Parsing Host Metric URLs")
        val hostIdHostnameMap = mapHostIdToHostname()
        val hostIdResourceIdMap = mapHostIdToResourceId(data, hostIdHostnameMap)
        // Entries are appended, not replaced, so a second call adds the pairs again. For resource
        // id "r1" the URL is hostMetricsUrl followed by
        // "/r1/metric/compute.node.cpu.percent/measures?start=" and a minute-precision timestamp.
        hostIdResourceIdMap.forEach { (hostId, resourceId) ->
            serviceCatalog.hostRuntimeMetricsUrls.add(Pair(hostId, serviceCatalog.hostMetricsUrl + hostMetrics(resourceId, "/{resourceId}/metric/compute.node.cpu.percent/measures?start={startTime}")))
        }
        return serviceCatalog
    }

    private fun hostMetrics(resourceId: String, urlPattern: String): String {
        // Truncating to whole minutes matches the formatter, which prints no seconds, so the start
        // time is the beginning of the current UTC minute.
        val time = ZonedDateTime.now(ZoneId.of("UTC")).truncatedTo(ChronoUnit.MINUTES)
        return urlPattern.replace("{resourceId}", resourceId)
                         .replace("{startTime}", timestampFormatter.format(time))

    }

    private fun mapHostIdToHostname(): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // With no hypervisor data the map is empty, and parseHostMetricsUrls adds no URLs at all.
        val hostRawData = rawDataCollector.hostRawData ?: return emptyMap()
        val json: JsonNode = objectMapper.readTree(hostRawData)
        val node: JsonNode = json.get("hypervisors") ?: return result
        if (node.isArray) {
            node.forEach { hostNode ->
                val hostId: String = hostNode.get("id")?.asText() ?: return@forEach
                val hostname = hostNode.get("hypervisor_hostname").asText()
                result[hostId] = hostname
            }
        }
        return result
    }

    private fun mapHostIdToResourceId(data: String, hostIdHostnameMap: Map<String, String>): Map<String, String> {
        val result = mutableMapOf<String, String>()
        // The data must be a JSON array at the top level, otherwise this cast throws
        // ClassCastException.
        val json: ArrayNode = objectMapper.readTree(data) as ArrayNode
        json.forEach { resource ->
            val resourceId = resource.get("id")?.asText() ?: return@forEach
            val origResourceId = resource.get("original_resource_id")?.asText() ?: return@forEach
            // The match is a suffix test, so "node-host1" matches hostname "host1". A later
            // resource matching the same host overwrites the earlier resource id for that host.
            hostIdHostnameMap.forEach { (hostId, hostname) ->
                if (origResourceId.endsWith(hostname)) {
                    result[hostId] = resourceId
                }
            }
        }
        return result
    }
}
