package com.garterel.ibm.powervc.parsers

import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.http.ServiceCatalog
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * Parses the results of an authentication call.
 *
 * A [ServiceCatalog] model will be created with the URLs for future calls.
 */
class AuthenticationResponseParser {
    val objectMapper = ObjectMapper()

    /**
     * Parses the [rawDataCollector] into a [ServiceCatalog].
     */
    fun parseAuthenticationResponse(rawDataCollector: RawDataCollector): ServiceCatalog {
        val serviceCatalog = ServiceCatalog()
        // A missing or non-textual token, project or catalog section in the response leaves the
        // matching fields of the returned catalog unset rather than failing the whole parse.
        val json = objectMapper.readTree(rawDataCollector.loginResponseData)

        setTenant(json, serviceCatalog)
        setResourceUrls(json, serviceCatalog)

        return serviceCatalog
    }

    /**
     * Parses the [json] to find the tenant ID.
     *
     * The [serviceCatalog] is updated with the correct value.
     */
    private fun setTenant(json: JsonNode, serviceCatalog: ServiceCatalog) {
        // If any step of token.project.id is absent, tenantId keeps its default value.
        val tenantIdNode = json["token"]?.get("project")?.get("id") ?: return

        // textValue() returns null when the id node is not a JSON string, such as a number; tenantId
        // is then left unset.
        serviceCatalog.tenantId = tenantIdNode.textValue() ?: return
    }

    /**
     * Parses the [json] to find all of the required resource URLs.
     *
     * [serviceCatalog] is updated with the correct values.
     */
    private fun setResourceUrls(json: JsonNode, serviceCatalog: ServiceCatalog) {
        val catalogNode = json["token"]?.get("catalog") ?: return

        // A catalog that is not an array is ignored, so no resource URLs are set.
        if (catalogNode.isArray) {
            catalogNode.forEach {
                processResourceType(it, serviceCatalog)
            }
        }
    }

    /**
     * Finds the URL node associated with the resource type from the provided [node] and populates the [serviceCatalog].
     */
    private fun processResourceType(node: JsonNode, serviceCatalog: ServiceCatalog) {
        // Entries without a textual name or an endpoint URL are skipped.
        val name = node["name"]?.textValue() ?: return
        val baseUrl = getBaseUrl(node) ?: return

        // Service names not listed here are ignored. If the catalog repeats a name, the later
        // entry overwrites the URLs set by the earlier one.
        when (name) {
            "gnocchi" -> serviceCatalog.hostMetricsUrl = "$baseUrl/v1/resource/nova_compute"
            "nova" -> createComputeUrls(baseUrl, serviceCatalog)
            "neutron" -> serviceCatalog.networksUrl = "$baseUrl/v2.0/networks"
            "cinderv3" -> createStorageUrls(baseUrl, serviceCatalog)
        }
    }

    /**
     * Creates the compute resource URLs using the provided [baseUrl] and updates [serviceCatalog].
     */
    private fun createComputeUrls(baseUrl: String, serviceCatalog: ServiceCatalog) {
        serviceCatalog.hypervisorUrl = "$baseUrl/os-hypervisors/detail?with_servers=true"
        serviceCatalog.serversUrl = "$baseUrl/servers/detail"
    }

    /**
     * Creates the storage resource URLs using the provided [baseUrl] and updates [serviceCatalog].
     */
    private fun createStorageUrls(baseUrl: String, serviceCatalog: ServiceCatalog) {
        serviceCatalog.volumesUrl = "$baseUrl/volumes/detail"
        serviceCatalog.storageUrl = "$baseUrl/os-hosts"
    }

    /**
     * Pulls the base API URL from the provided [node].
     */
    private fun getBaseUrl(node: JsonNode): String? = node["endpoints"]?.get(0)?.get("url")?.textValue()
}
