/*
 * Defines the network resource type for the monitoring framework. It covers the shared id, name
 * and description properties, the availability zone, MTU and IPv4/IPv6 range settings, and a
 * status metric whose healthy value is "Active". The event list is built from the NetworkStatus
 * enum, one event per constant, so adding a constant adds an event with no other edit. Each
 * constant's severity picks which severity builder runs on its event.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.Constants

object NetworkDefinition {

    const val TYPE = "network"
    const val LABEL = "Network"
    /**
     * The metric key that the status events point back to, written into each event's from_metric
     * metadata.
     */
    private const val FROM_STATUS_METRIC = "status"

    /**
     * The two address range metrics carry a meta_json_field entry whose value differs from the
     * metric key; for example, ipv4_address_range is paired with ipv4_address_scope.
     */
    val DEFINITION = ResourceDefinition(TYPE, LABEL).withMetricDefinitions(

        CommonDefinitions.ID_DEFINITION,
        CommonDefinitions.NAME_DEFINITION,
        CommonDefinitions.DESCRIPTION_DEFINITION,
        MetricDefinition("availability_zone", "Availability Zone").asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS).withTag("custom"),
        MetricDefinition("mtu", "MTU").asProperty().asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.NETWORK),
        MetricDefinition("ipv4_address_range", "IPv4 Address Range").asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.NETWORK).withMetadata("meta_json_field", "ipv4_address_scope"),
        MetricDefinition("ipv6_address_range", "IPv6 Address Range").asProperty().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.NETWORK).withMetadata("meta_json_field", "ipv6_address_scope"),
        CommonDefinitions.statusMetric().withTags("KPI").withMetadata("health_indicator_equals_static_threshold", "Active")

    ).withEventDefinitions(
        // One event per network status, raised from the status metric
        *NetworkStatus.values().map {
            // apply returns the EventDefinition itself, so the builder calls inside change it in
            // place and their own return values are ignored. For example, DOWN has SERIOUS
            // severity, so its event gets asSerious().
            EventDefinition(it.eventName, it.eventLabel).apply {
                when (it.severityEnum) {
                    IResourceEvent.Severity.INFO -> asInfo()
                    IResourceEvent.Severity.SERIOUS -> asSerious()
                    IResourceEvent.Severity.WARNING -> asWarning()
                    IResourceEvent.Severity.DEBUG -> asDebug()
                    IResourceEvent.Severity.FATAL -> asFatal()
                    IResourceEvent.Severity.CRITICAL -> asCritical()
                }
                withRecommendation(it.recommendation)
                withMetadata("from_metric", FROM_STATUS_METRIC)
            }
        }.toTypedArray()
    )

    @Suppress("SpellCheckingInspection")
    enum class NetworkStatus(
        override val eventName: String,
        override val eventLabel: String,
        override val recommendation: String,
        override val severityEnum: IResourceEvent.Severity
    ) : Constants.StatusEvent {

        // ACTIVE, the state that matches the healthy threshold, is only DEBUG, while DOWN and
        // ERROR are SERIOUS. For example, DOWN yields the event status_down, labelled "Status
        // Down", with the recommendation "Network is down".
        ACTIVE("status_active", "Status Active", "Network is active", IResourceEvent.Severity.DEBUG),
        DOWN("status_down", "Status Down", "Network is down", IResourceEvent.Severity.SERIOUS),
        BUILD("status_build", "Status Build", "Network is Build", IResourceEvent.Severity.INFO),
        ERROR("status_error", "Status Error", "Network is in error", IResourceEvent.Severity.SERIOUS)
    }
}
