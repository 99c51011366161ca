package com.garterel.ibm.hmc

/**
 * Parameter keys pair with display labels. The keys must match the names used when building the
 * connection definition.
 */
val REQUEST_TIMEOUT = "request_timeout"
val REQUEST_TIMEOUT_LABEL = "Request Timeout"

val MAX_RETRIES = "max_retries"
val MAX_RETRIES_LABEL = "Max Retries"

val MAX_CONCURRENT_REQUESTS = "max_concurrent_requests"
val MAX_CONCURRENT_REQUESTS_LABEL = "Max Concurrent Requests"

val EVENT_SEVERITY = "event_severity"
val EVENT_SEVERITY_LABEL = "Event Severity"
val COLLECT_EVENTS_LABEL = "Collect Events"
val MAX_EVENTS_LABEL = "Max Events"
val EVENT_CUTOFF_TIME_LABEL = "Event Cutoff Time"

val LOGIN_TEST_TYPE = "login_test"
val LOGIN_TEST_NAME = "Login Test"
val COLLECTION_TEST_TYPE = "collection_test"
val COLLECTION_TEST_NAME = "Collection Test"
val CAN_CONNECT_TO_HOST_TEST = "can_connect_to_host"
val CAN_CONNECT_TO_HOST_TEST_NAME = "Can Connect To Host"

/**
 * Path key for an element's text content, used as the last segment when digging SSPUuId.
 */
val XML_TEXT_CONTENT = "#content"

// URLs
const val MANAGEMENT_CONSOLE_ENDPOINT = "/rest/api/uom/ManagementConsole"
/**
 * {{ID}} is replaced with a resource identifier, as getSspMetricsEndpoints does for the SSP path.
 */
const val MANAGED_SYSTEM_METRICS_ENDPOINT = "/rest/api/pcm/ManagedSystem/{{ID}}/RawMetrics/LongTermMonitor"
const val SSP_PREFERENCES_ENDPOINT = "/rest/api/pcm/preferences/SSP"
const val SSP_METRICS_ENDPOINT = "/rest/api/pcm/SharedStoragePool/{{ID}}/RawMetrics"

//Re-writes URL to be a path that can be resolved by makeUrl on IResourceRequest, for example:
// https://127.0.0.1/rest/api/uom/PowerSystem/0b12553c-10dd-3655-90b8-8c1fd720c286 ->
// /rest/api/uom/PowerSystem/0b12553c-10dd-3655-90b8-8c1fd720c286
//NOTE: This currently breaks if something is accidentally proxied and it will return: /socket.data.http/rest/api/uom/ManagementConsole

fun getHrefPathOnly(href: String): String {
    val path = href.split('/')
    return "/" + path.subList(3, path.size).joinToString("/")
}

/**
 * Both functions would otherwise compile to the same static JVM method getHrefPathOnly(String) in
 * this file's class.
 */
@JvmName("hrefPathOnly")
fun String.getHrefPathOnly(): String = getHrefPathOnly(this)
