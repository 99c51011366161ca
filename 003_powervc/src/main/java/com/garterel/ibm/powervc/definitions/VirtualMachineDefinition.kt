/*
 * Declares the PowerVC virtual machine resource type as a single ResourceDefinition built once in
 * the object's init block. The metric list mixes shared definitions from CommonDefinitions with
 * server-specific properties and values. Each metric gets a type, unit and category, and most also
 * get a meta_json_field metadata entry naming the field it is read from. The two address metrics
 * also name the nested addresses object. The event list starts with a serious fault event, then
 * has one event per VirtualMachineStatus entry in declaration order, then the shared health events
 * from Constants.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.Constants

/**
 * As a Kotlin object this has one instance, and its init block runs when the object is first
 * initialised, so DEFINITION is built once and then shared. TYPE, LABEL and the two internal keys
 * are compile-time constants inlined where they are used, so reading them alone does not trigger
 * that build.
 */
object VirtualMachineDefinition {
    /**
     * TYPE and LABEL are the two arguments of the ResourceDefinition built in init: TYPE is the
     * resource key and LABEL its display name.
     */
    const val TYPE = "virtual_machine"
    const val LABEL = "Virtual Machine"

    /**
     * Key of the Image ID property; its definition reads meta_json_field "id" and tags it
     * "custom", the only property in the list with that tag.
     */
    internal const val IMAGE_ID_METRIC = "image_id"

    /**
     * Key of the Power State value, read from OS-EXT-STS:power_state and tagged "custom" and
     * "capitalize"; unlike the DETAILS entries it has no asProperty call, so it is defined as a
     * value rather than a property.
     */
    internal const val POWER_STATE_METRIC = "power_state"

    /**
     * Each entry supplies the four StatusEvent values the init block turns into one event:
     * eventName becomes the event key, eventLabel its label, recommendation its advice text, and
     * severityEnum selects which severity builder is called. Entries are mapped in declaration
     * order, so reordering them reorders the event definitions.
     */
    enum class VirtualMachineStatus(
        override val eventName: String,
        override val eventLabel: String,
        override val recommendation: String,
        override val severityEnum: IResourceEvent.Severity
    ) : Constants.StatusEvent {
        /**
         * Of the 20 entries, ACTIVE alone is DEBUG, ERROR and UNKNOWN are SERIOUS, DELETED,
         * HARD_REBOOT, RESCUE and REVERT_RESIZE are WARNING, and the remaining 13 are INFO; none
         * use FATAL or CRITICAL.
         */
        ACTIVE("state_active", "State Active", "The server is active.", IResourceEvent.Severity.DEBUG),
        BUILD("status_build", "Status Build", "The server has not finished the original build process.", IResourceEvent.Severity.INFO),
        DELETED("status_deleted", "Status Deleted", "The server is permanently deleted.", IResourceEvent.Severity.WARNING),
        ERROR("status_error", "Status Error", "The server is in error.", IResourceEvent.Severity.SERIOUS),
        HARD_REBOOT("status_hard_reboot", "Status Hard Reboot", "The server is hard rebooting. This is equivalent to pulling the power plug on a physical server, plugging it back in, and rebooting it.", IResourceEvent.Severity.WARNING),
        MIGRATING("status_migrating", "Status Migrating", "The server is being migrated to a new host.", IResourceEvent.Severity.INFO),
        PASSWORD("status_password", "Status Password", "The password is being reset on the server.", IResourceEvent.Severity.INFO),
        PAUSED("status_paused", "Status Paused", "In a paused state, the state of the server is stored in RAM. A paused server continues to run in frozen state.", IResourceEvent.Severity.INFO),
        REBOOT("status_reboot", "Status Reboot", "The server is in a soft reboot state. A reboot command was passed to the operating system.", IResourceEvent.Severity.INFO),
        REBUILD("status_rebuild", "Status Rebuild", "The server is currently being rebuilt from an image.", IResourceEvent.Severity.INFO),
        RESCUE("status_rescue", "Status Rescue", "The server is in rescue mode. A rescue image is running with the original server image attached.", IResourceEvent.Severity.WARNING),
        RESIZE("status_resize", "Status Resize", "Server is performing the differential copy of data that changed during its initial copy. Server is down for this stage.", IResourceEvent.Severity.INFO),
        REVERT_RESIZE("status_revert_resize", "Status Revert Resize", "The resize or migration of a server failed for some reason. The destination server is being cleaned up and the original source server is restarting.", IResourceEvent.Severity.WARNING),
        SHELVED("status_shelved", "Status Shelved", "The server is in shelved state. Depending on the shelve offload time, the server will be automatically shelved offloaded.", IResourceEvent.Severity.INFO),
        SHELVED_OFFLOADED("status_shelved_offloaded", "Status Shelved Offloaded", "The shelved server is offloaded (removed from the compute host) and it needs unshelved action to be used again.", IResourceEvent.Severity.INFO),
        SHUTOFF("status_shutoff", "Status Shutoff", "The server is powered off and the disk image still persists.", IResourceEvent.Severity.INFO),
        SOFT_DELETED("status_soft_deleted", "Status Soft Deleted", "The server is marked as deleted but the disk images are still available to restore.", IResourceEvent.Severity.INFO),
        SUSPENDED("status_suspended","Status suspended", "The server is suspended, either by request or necessity. This status appears for only the XenServer/XCP, KVM, and ESXi hypervisors. Administrative users can suspend an instance if it is infrequently used or to perform system maintenance. When you suspend an instance, its VM state is stored on disk, all memory is written to disk, and the virtual machine is stopped. Suspending an instance is similar to placing a device in hibernation; memory and vCPUs become available to create other instances.", IResourceEvent.Severity.INFO),
        /**
         * UNKNOWN shares SERIOUS severity with ERROR, so an unknown server state is raised at the
         * same level as an error state.
         */
        UNKNOWN("status_unknown", "Status Unknown", "The state of the server is unknown. Contact your provider.", IResourceEvent.Severity.SERIOUS),
        VERIFY_RESIZE("status_verify_resize", "Status Verify Resize", "System is awaiting confirmation that the server is operational after a move or resize.", IResourceEvent.Severity.INFO)
    }

    /**
     * Declared without an initializer, so Kotlin requires the init block to assign it exactly
     * once; after that it never changes.
     */
    val DEFINITION: ResourceDefinition

    /**
     * Metrics are passed as varargs to withMetricDefinitions and events to withEventDefinitions on
     * the new ResourceDefinition. The "status" metric defined here is the one every status event
     * points to through its from_metric metadata, so renaming that key would leave those events
     * pointing at a key no metric in this list has.
     */
    init {
        // memory_utilization and cpu_utilization share the health_indicator_below_static_threshold
        // value "85" and the KPI tag, while status is the third KPI metric, tagged to be
        // capitalised and have dashes and underscores replaced with spaces.
        DEFINITION = ResourceDefinition(TYPE, LABEL)
            .withMetricDefinitions(
                CommonDefinitions.ID_DEFINITION,
                CommonDefinitions.NAME_DEFINITION,
                CommonDefinitions.HEALTH_DEFINITION,

                MetricDefinition("host", "Host")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "OS-EXT-SRV-ATTR:host"),

                MetricDefinition(IMAGE_ID_METRIC, "Image ID")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "id")
                    .withTag("custom"),

                MetricDefinition("mac_addresses", "MAC Addresses")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "OS-EXT-IPS-MAC:mac_addr")
                    .withMetadata("meta_nested_object_field", "addresses")
                    .asExternalIdentifier(),

                MetricDefinition("ip_addresses", "IP Addresses")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "addr")
                    .withMetadata("meta_nested_object_field", "addresses")
                    .asExternalIdentifier(),

                MetricDefinition("hostname", "Hostname")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "OS-EXT-SRV-ATTR:hostname")
                    .asExternalIdentifier(),

                MetricDefinition("instance_name", "Instance Name")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "OS-EXT-SRV-ATTR:instance_name")
                    .asExternalReferenceToParent(),

                MetricDefinition("availability_zone", "Availability Zone")
                    .asProperty()
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.DETAILS)
                    .withMetadata("meta_json_field", "OS-EXT-AZ:availability_zone"),

                MetricDefinition("minimum_vcpus", "Minimum vCPUS")
                    .asFloat()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.CPU)
                    .withMetadata("meta_json_field", "min_vcpus"),

                MetricDefinition("maximum_vcpus", "Maximum vCPUS")
                    .asFloat()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.CPU)
                    .withMetadata("meta_json_field", "max_vcpus"),

                MetricDefinition(POWER_STATE_METRIC, "Power State")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.STATUS)
                    .withMetadata("meta_json_field", "OS-EXT-STS:power_state")
                    .withTags("custom", "capitalize"),

                MetricDefinition("task_state", "Task State")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.STATUS)
                    .withMetadata("meta_json_field", "OS-EXT-STS:task_state"),

                MetricDefinition("status", "Status")
                    .asString()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.STATUS)
                    .withMetadata("meta_json_field", "status")
                    .withTags("capitalize","replace_dash_and_underscore_with_space","KPI"),

                MetricDefinition("memory_utilization", "Memory Utilization")
                    .asFloat()
                    .withUnits(ExUnoUnit.PERCENT)
                    .withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "memory_utilization")
                    .withMetadata("health_indicator_below_static_threshold","85")
                    .withTags("KPI"),

                MetricDefinition("cpu_utilization", "CPU Utilization")
                    .asFloat()
                    .withUnits(ExUnoUnit.PERCENT)
                    .withCategory(ExUnoCategory.CPU)
                    .withMetadata("health_indicator_below_static_threshold","85")
                    .withTags("KPI"),

                MetricDefinition("minimum_memory", "Minimum Memory")
                    .asInteger()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "min_memory_mb"),

                MetricDefinition("maximum_memory", "Maximum Memory")
                    .asInteger()
                    .withUnits(ExUnoUnit.MEBIBYTES)
                    .withCategory(ExUnoCategory.MEMORY)
                    .withMetadata("meta_json_field", "max_memory_mb"),

                CommonDefinitions.memoryMetric("memory_used", "Memory Used"),

                MetricDefinition("vcpus_used", "vCPUs Used")
                    .asFloat()
                    .withUnits(ExUnoUnit.UNITLESS)
                    .withCategory(ExUnoCategory.CPU)
                    .withMetadata("meta_json_field", "vcpus"),
            )
            .withEventDefinitions(
                EventDefinition("fault", "Fault")
                    .asSerious(),
                *VirtualMachineStatus.values().map {
                    // map walks VirtualMachineStatus.values(), which returns entries in
                    // declaration order; the list is turned into an array and spread into
                    // withEventDefinitions between the fault event and the health events.
                    EventDefinition(it.eventName, it.eventLabel)
                        .apply {
                            // Inside apply, this is the new EventDefinition while it is still the
                            // map's enum entry, so asInfo() and the other builders act on the
                            // event and it.severityEnum reads the status. Because apply returns
                            // its receiver, the configured EventDefinition is what map yields,
                            // whatever these builder calls return.
                            when(it.severityEnum) {
                                IResourceEvent.Severity.INFO -> asInfo()
                                IResourceEvent.Severity.SERIOUS -> asSerious()
                                IResourceEvent.Severity.WARNING -> asWarning()
                                IResourceEvent.Severity.DEBUG -> asDebug()
                                IResourceEvent.Severity.FATAL -> asFatal()
                                // No current entry uses FATAL or CRITICAL, so these branches only
                                // matter for new entries; a severity not listed falls to the empty
                                // else, leaving whatever severity the EventDefinition was
                                // constructed with.
                                IResourceEvent.Severity.CRITICAL -> asCritical()
                                else -> { }
                            }
                            // The recommendation and from_metric metadata are set after the
                            // severity on the same receiver; every status event gets from_metric
                            // "status", tying it to the status metric rather than to power_state
                            // or task_state.
                            withRecommendation(it.recommendation)
                            withMetadata("from_metric", "status")
                        }
                }.toTypedArray(),
                *Constants.healthEvents()
            )
    }
}
