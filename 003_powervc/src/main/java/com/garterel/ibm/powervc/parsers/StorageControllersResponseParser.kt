/*
 * Reads a storage "hosts" list and, for each entry that is an enabled, available cinder-volume
 * service, appends storageUrl plus "/" plus its host_name to the catalog's storage detail URLs.
 * The catalog is changed in place and also returned.
 */
package com.garterel.ibm.powervc.parsers

import com.garterel.ibm.powervc.http.ServiceCatalog
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * This class is used to parse identify HOST storage urls
 */
class StorageControllersResponseParser(val serviceCatalog: ServiceCatalog) {
    private val objectMapper = ObjectMapper()
    fun getVolumeHosts(data: String): ServiceCatalog {
        val json: JsonNode = objectMapper.readTree(data)
        val hostsNode = json.get("hosts")
        if(hostsNode.isArray) {
            hostsNode.forEach { node ->
                getHostUrl(node)
            }
        }
        return serviceCatalog
    }

    private fun getHostUrl(node: JsonNode) {
        val service = node.get("service")?.asText()
        val enabled = node.get("service-state")?.asText()
        val available = node.get("service-status")?.asText()
        val hostname = node.get("host_name").asText()
        // All three values must match exactly. A missing field reads as null and fails the check,
        // so that host is skipped.
        if("cinder-volume" == service && "enabled" == enabled && "available" == available) {
            serviceCatalog.storageDetailsUrls.add("${serviceCatalog.storageUrl}/$hostname")
        }
    }
}
