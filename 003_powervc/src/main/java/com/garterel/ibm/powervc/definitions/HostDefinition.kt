/*
 * Describes the Power System host resource: its type and label, the metrics taken from each host
 * record and the events it can raise. Most metrics name their source field through
 * "meta_json_field" metadata, and several reuse CommonDefinitions builders so shared metrics keep
 * identical settings. DEFINITION is registered in COLLECTION_DEFINITION, which also uses TYPE as
 * one end of the relationship to virtual machines.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.ibm.powervc.Constants

object HostDefinition {
    /**
     * resourcesToCollect builds its option name from TYPE, giving "collect_power_system", and TYPE
     * is the first end of the relationship to "virtual_machine", so changing it changes both the
     * option users set and that relationship.
     */
    const val TYPE = "power_system"
    const val LABEL = "Power System"

    /**
     * Unlike the shared ID_DEFINITION, the "id" key here takes the hypervisor_hostname field,
     * while the JSON "id" feeds a separate "uuid" key, and both are external identifiers. Name
     * reads host_display_name. The reserved, used and free memory metrics each set their own field
     * because memoryMetric always maps memory_mb. The CPU and memory utilization metrics carry no
     * JSON field, only "85" threshold metadata and a "custom" tag. The two warning events name the
     * metrics they come from, status and state, and the spread operator appends every event from
     * Constants.healthEvents() after them.
     */
    val DEFINITION = ResourceDefinition(TYPE, LABEL).withMetricDefinitions(
            MetricDefinition("id", "ID").asKey().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "hypervisor_hostname").asExternalIdentifier(),
            MetricDefinition("uuid", "UUID").asProperty().asKey().asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "id").asExternalIdentifier(),
            CommonDefinitions.HEALTH_DEFINITION,
            CommonDefinitions.typeMetric("hypervisor_type"),
            MetricDefinition("name", "Name").asProperty().asString().withCategory(ExUnoCategory.DETAILS).withTag("resource_name")
                    .withMetadata(mapOf("meta_json_field" to "host_display_name")),
            MetricDefinition("version", "Version").asProperty().asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "hypervisor_version"),
            CommonDefinitions.ipAddressMetric("host_ip"),
            MetricDefinition("vcpu_count", "vCPU Count").asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.CPU)
                    .withMetadata("meta_json_field", "vcpus"),
            MetricDefinition("vcpu_used", "vCPU Used").asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.CPU)
                    .withMetadata("meta_json_field", "vcpus_used"),
            CommonDefinitions.memoryMetric("total_memory", "Total Memory"),
            MetricDefinition("reserved_memory", "Reserved Memory").asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "memory_mb_reserved"),
            MetricDefinition("used_memory", "Used Memory").asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "memory_mb_used"),
            MetricDefinition("free_memory", "Free Memory").asInteger().withUnits(ExUnoUnit.MEBIBYTES).withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "free_ram_mb"),
            MetricDefinition("workload", "Workload").asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.PERFORMANCE)
                    .withMetadata("meta_json_field", "current_workload"),
            MetricDefinition("virtual_machine_count", "Virtual Machine Count").asInteger().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "running_vms"),
            MetricDefinition("status", "Status").asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.STATUS)
                    .withMetadata("meta_json_field", "status").withTags("capitalize", "KPI"),
            MetricDefinition("state", "State").asString().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.STATUS)
                    .withMetadata("meta_json_field", "hypervisor_state").withTags("capitalize", "KPI"),
            MetricDefinition("cpu_utilization", "CPU Utilization").asFloat().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.CPU)
                    .withMetadata("health_indicator_below_static_threshold", "85")
                    .withTags("custom", "KPI"),
            MetricDefinition("memory_utilization", "Memory Utilization").asFloat().withUnits(ExUnoUnit.PERCENT).withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("health_indicator_below_static_threshold", "85")
                    .withTags("custom", "KPI"),
            MetricDefinition("total_processor_units", "Total Processor Units").asFloat().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.CPU)
                    .withMetadata(mapOf("meta_json_field" to "proc_units")),
            MetricDefinition("used_processor_units", "Used Processor Units").asFloat().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.CPU)
                    .withMetadata(mapOf("meta_json_field" to "proc_units_used")),
            MetricDefinition("reserved_processor_units", "Reserved Processor Units").asFloat().withUnits(ExUnoUnit.UNITLESS).withCategory(ExUnoCategory.CPU)
                    .withMetadata(mapOf("meta_json_field" to "proc_units_reserved")))
            .withEventDefinitions(EventDefinition("fault", "Fault").asSerious(),
                    EventDefinition("hypervisor_disabled", "Hypervisor Disabled").withMetadata("from_metric", "status").asWarning(),
                    EventDefinition("hypervisor_down", "Hypervisor Down").withMetadata("from_metric", "state").asWarning(),
                    *Constants.healthEvents())
}
