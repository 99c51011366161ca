/*
 * Holds the tenant id and service URLs that the request chain reads; a lateinit field throws if it
 * is read before being set, and both lists start empty.
 */
package com.garterel.ibm.powervc.http

class ServiceCatalog {
    lateinit var tenantId: String
    lateinit var hypervisorUrl: String
    lateinit var serversUrl: String
    lateinit var volumesUrl: String
    lateinit var networksUrl: String
    lateinit var storageUrl: String
    lateinit var hostMetricsUrl: String
    val storageDetailsUrls = mutableListOf<String>()
    val hostRuntimeMetricsUrls = mutableListOf<Pair<String, String>>()
}
