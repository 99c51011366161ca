/*
 * Defines the storage resource type. Hostname is the key property and the external identifier. The
 * type also has host details, total and free capacity in gibibytes, an access-state status metric
 * whose healthy value is "Ok", a volume count, and a utilization KPI. Unlike the network type, it
 * declares no events. Several metrics carry a meta_json_field entry naming a field that differs
 * from their key, such as host_name for hostname.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory.DETAILS
import com.garterel.exuno.common.ExUnoCategory.DISK
import com.garterel.exuno.common.ExUnoCategory.STATUS
import com.garterel.exuno.common.ExUnoUnit.GIBIBYTES
import com.garterel.exuno.common.ExUnoUnit.PERCENT
import com.garterel.exuno.common.ExUnoUnit.UNITLESS
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition

object StorageDefinition {

    const val TYPE = "storage"
    const val LABEL = "Storage"

    /**
     * The capacity, volume count and utilization entries leave out asProperty(), unlike the detail
     * entries, so they are declared as plain metrics. Utilization sets
     * health_indicator_below_static_threshold to "85" with PERCENT units, so a reading of 80 falls
     * below that threshold and 90 does not.
     */
    val DEFINITION = ResourceDefinition(TYPE, LABEL).withMetricDefinitions(

        MetricDefinition("hostname", "Hostname").asProperty().asKey().asString().withUnits(UNITLESS).withCategory(DETAILS).asExternalIdentifier().withMetadata("meta_json_field", "host_name"),
        CommonDefinitions.typeMetric("host_type"),
        MetricDefinition("host_display_name", "Host Display Name").asProperty().asString().withUnits(UNITLESS).withCategory(DETAILS).withTag("resource_name"),
        CommonDefinitions.ipAddressMetric("access_ip"),
        MetricDefinition("default_volume_type", "Default Volume Type").asProperty().asString().withUnits(UNITLESS).withCategory(DETAILS).withMetadata("meta_json_field", "driver_volume_type"),
        MetricDefinition("total_capacity", "Total Capacity").asFloat().withUnits(GIBIBYTES).withCategory(DISK).withMetadata("meta_json_field", "total_capacity_gb"),
        CommonDefinitions.boolDiskProperty("compression_supported", "Compression Supported"),
        MetricDefinition("free_capacity", "Free Capacity").asFloat().withUnits(GIBIBYTES).withCategory(DISK).withMetadata("meta_json_field", "free_capacity_gb"),
        CommonDefinitions.statusMetric("access_state", "Access State").withMetadata("health_indicator_equals_static_threshold", "Ok"),
        MetricDefinition("volume_count", "Volume Count").asInteger().withUnits(UNITLESS).withCategory(STATUS),
        MetricDefinition("utilization", "Utilization").asFloat().withUnits(PERCENT).withCategory(DISK).withMetadata("health_indicator_below_static_threshold", "85").withTags("custom", "KPI")

    )
}
