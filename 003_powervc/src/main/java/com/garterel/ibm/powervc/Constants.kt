/*
 * Holds the fixed values the PowerVC collector shares: REST paths and headers, metadata and
 * transform keys, target identifiers, and the health status catalogue. HealthEvent ties each
 * status to an event name, label, recommendation and severity, and healthEvents turns that enum
 * into framework event definitions tagged with their source metric. loginPayload builds the
 * OpenStack Identity v3 password request body sent to LOGIN_URL.
 */
package com.garterel.ibm.powervc

import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.result.IResourceEvent
import io.vertx.core.json.JsonObject
import io.vertx.kotlin.core.json.array
import io.vertx.kotlin.core.json.json
import io.vertx.kotlin.core.json.obj

object Constants {
    // API URL Endpoints
    const val LOGIN_URL = "/v3/auth/tokens"
    const val VERSION_URL = "/powervc/version"
    const val HOSTS_URL = "/os-hypervisors/detail?with_servers=true"
    const val SERVERS_URL = "/servers/detail"
    const val VOLUMES_URL = "/volumes/detail"
    const val NETWORKS_URL = "/v2.0/networks"
    const val STORAGE_URL = "/os-hosts"

    const val HOST_METRICS_URL = "/v1/resource/nova_compute"
    /**
     * Template with {resourceId} and {startTime} placeholders that must be replaced before the
     * path is requested; it asks for the compute.node.cpu.percent measures from the start time
     * onward.
     */
    const val HOST_CPU_UTIL_METRIC = "/{resourceId}/metric/compute.node.cpu.percent/measures?start={startTime}"

    // REST API Headers & Versions
    const val TOKEN_RESPONSE_HEADER = "X-Subject-Token"
    const val REQUEST_AUTH_HEADER = "X-Auth-Token"
    const val OPENSTACK_VERSION_HEADER = "OpenStack-API-Version"
    /**
     * Sent with OPENSTACK_VERSION_HEADER to pin the compute API microversion to 2.52.
     */
    const val OPENSTACK_COMPUTE_VERSION = "compute 2.52"

    // Exuno Metadata Keys
    const val META_JSON_FIELD = "meta_json_field"
    const val META_NESTED_OBJECT_FIELD = "meta_nested_object_field"
    const val META_MULTIPLIER = "meta_multiplier"

    // Exuno Transform Keys
    const val TAG_CUSTOM = "custom"
    const val TAG_RESOURCE_NAME = "resource_name"
    const val TAG_CAPITALIZE = "capitalize"
    const val TAG_REPLACE_DASH_UNDERSCORE_WITH_SPACE = "replace_dash_and_underscore_with_space"

    const val EVENT_SEVERITY_TYPE = "event_severity"
    const val EVENT_SEVERITY_LABEL = "Event Severity"

    const val TARGET_TYPE = "powerv_vc"
    const val TARGET_LABEL = "PowerVC"

    const val FROM_METRIC = "from_metric"

    /**
     * Each constant's toString capitalizes its Boolean, so TRUE prints as "True" and FALSE as
     * "False" rather than in Kotlin's lower-case form.
     */
    enum class CollectionOptions(val value: Boolean) {
        TRUE(true) {
            override fun toString(): String {
                return value.toString().capitalize()
            }
        },
        FALSE(false) {
            override fun toString(): String {
                return value.toString().capitalize()
            }
        }
    }

    interface StatusEvent {
        val eventName: String
        val eventLabel: String
        val recommendation: String
        val severityEnum: IResourceEvent.Severity
    }

    enum class HealthEvent(
        override val eventName: String,
        override val eventLabel: String,
        override val recommendation: String,
        override val severityEnum: IResourceEvent.Severity
    ) : StatusEvent {
        /**
         * OK maps to DEBUG, so a healthy status produces only a debug-level event. ATTENTION and
         * UNKNOWN share WARNING with WARNING itself.
         */
        OK("health_ok", "Health Ok", "No Recommendation", IResourceEvent.Severity.DEBUG),
        WARNING("health_warning", "Health Warning", "No Recommendation", IResourceEvent.Severity.WARNING),
        ATTENTION("health_attention", "Health Attention", "No Recommendation", IResourceEvent.Severity.WARNING),
        CRITICAL("health_critical", "Health Critical", "No Recommendation", IResourceEvent.Severity.CRITICAL),
        INFO("health_info", "Health Info", "No Recommendation", IResourceEvent.Severity.INFO),
        UNKNOWN("health_unknown", "Health Unknown", "No Recommendation", IResourceEvent.Severity.WARNING)
    }

    fun healthEvents(): Array<EventDefinition> {
        return HealthEvent.values().map { item ->
            val eventDefinition = EventDefinition(item.eventName, item.eventLabel)

            // No HealthEvent carries SERIOUS or FATAL, so only the INFO, WARNING, DEBUG and
            // CRITICAL branches are reached from this enum.
            when (item.severityEnum) {
                IResourceEvent.Severity.INFO -> eventDefinition.asInfo()
                IResourceEvent.Severity.SERIOUS -> eventDefinition.asSerious()
                IResourceEvent.Severity.WARNING -> eventDefinition.asWarning()
                IResourceEvent.Severity.DEBUG -> eventDefinition.asDebug()
                IResourceEvent.Severity.FATAL -> eventDefinition.asFatal()
                IResourceEvent.Severity.CRITICAL -> eventDefinition.asCritical()
            }

            // The return values of the builder calls are ignored and the same eventDefinition is
            // returned. For CRITICAL this gives health_critical, asCritical, "No Recommendation"
            // and from_metric set to health.
            eventDefinition.withRecommendation(item.recommendation)
            eventDefinition.withMetadata(FROM_METRIC, "health")
            eventDefinition
        }.toTypedArray()
    }

    /**
     * Credentials go in the user block under the domain named Default. The token is scoped to the
     * project ibm-default in the domain with id default, and both values are fixed here.
     */
    fun loginPayload(username: String, password: String): JsonObject {
        return json {
            obj("auth" to obj(

                    "identity" to obj(
                            "methods" to array("password"),
                            "password" to obj("user" to obj(
                                    "domain" to obj("name" to "Default"),
                                    "name" to username,
                                    "password" to password))

                    ),

                    "scope" to obj("project" to obj(
                            "domain" to obj("id" to "default"),
                            "name" to "ibm-default"))
            )


            )
        }
    }

}
