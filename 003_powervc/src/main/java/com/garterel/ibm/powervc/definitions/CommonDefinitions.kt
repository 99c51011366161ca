/*
 * Holds metric definitions and builder helpers that the resource definitions reuse, so common
 * metrics carry the same keys, units, categories and source fields. The fixed definitions are
 * built once and shared as the same instances, while each helper call builds a new
 * MetricDefinition and takes parameters only for what differs between resources.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition

object CommonDefinitions {
    const val HEALTH_METRIC = "health"
    const val ID_METRIC = "id"

    /**
     * The metric type and its "meta_json_field" source are both ID_METRIC ("id"), and the metric
     * is both a key and an external identifier.
     */
    val ID_DEFINITION = MetricDefinition(ID_METRIC, "ID").asProperty().asKey().asString()
            .withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)
            .withMetadata("meta_json_field", ID_METRIC).asExternalIdentifier()

    val NAME_DEFINITION = MetricDefinition("name", "Name").asProperty().asString().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.DETAILS).withTag("resource_name")

    /**
     * Health is not marked as a property; its value comes from "health_value", and the threshold
     * metadata compares it against "Ok".
     */
    val HEALTH_DEFINITION = MetricDefinition(HEALTH_METRIC, "Health").asString().withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.STATUS).withMetadata("meta_json_field", "health_value")
            .withMetadata("health_indicator_equals_static_threshold", "Ok")
            .withTags("capitalize", "KPI")

    val DESCRIPTION_DEFINITION = MetricDefinition("description", "Description").asProperty().asString()
            .withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)

    const val FAULT_EVENT_TYPE = "fault"
    const val FAULT_EVENT_LABEL = "Fault"

    /**
     * Whatever type is passed, the source field is always "memory_mb", so memory metrics read from
     * other fields, like those in HostDefinition, must set their own mapping.
     */
    fun memoryMetric(type: String, label: String): IMetricDefinition {
        return MetricDefinition(type, label).asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.MEMORY)
                .withMetadata("meta_json_field", "memory_mb")
    }

    /**
     * This returns MetricDefinition rather than IMetricDefinition, so callers can keep chaining;
     * it sets no JSON field.
     */
    fun statusMetric(type: String = "status", label: String = "Status"): MetricDefinition {
        return MetricDefinition(type, label).asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.STATUS)
                .withTags("replace_dash_and_underscore_with_space", "capitalize")
    }

    fun ipAddressMetric(jsonFieldName: String) : IMetricDefinition {
        return MetricDefinition("ip_address", "IP Address").asProperty().asString().withUnits(ExUnoUnit.UNITLESS)
                .withCategory(ExUnoCategory.NETWORK).withMetadata("meta_json_field", jsonFieldName).asExternalIdentifier()
    }

    fun typeMetric(jsonFieldName: String): IMetricDefinition {
        return MetricDefinition("type", "Type").asProperty().asString().withUnits(ExUnoUnit.UNITLESS)
                .withCategory(ExUnoCategory.DETAILS).withMetadata("meta_json_field", jsonFieldName)
    }

    fun boolDiskProperty(type: String, label: String): IMetricDefinition {
        return MetricDefinition(type, label).asProperty().asBoolean().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DISK)
    }
}
