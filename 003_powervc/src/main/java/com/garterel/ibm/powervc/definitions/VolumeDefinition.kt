/*
 * Describes the PowerVC volume resource type: its type key and label, the metrics collected for
 * each volume, and the events it can raise. Each value of the VolumeStatus enum carries an event
 * name, label, recommendation and severity. DEFINITION turns every status into an EventDefinition
 * and adds the common health events after them. The metric list combines shared definitions from
 * CommonDefinitions with volume-specific properties.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.Constants

/**
 * Singleton holder, so TYPE, LABEL and DEFINITION are built once and read from anywhere without an
 * instance.
 */
object VolumeDefinition {

    /**
     * Resource type key passed to ResourceDefinition, paired with LABEL as the display name.
     */
    const val TYPE = "volume"
    const val LABEL = "Volume"

    /**
     * Each constant supplies the four StatusEvent properties through its constructor. Event names
     * are the constant name in lower case with a "status_" prefix, for example IN_USE gives
     * "status_in_use".
     */
    enum class VolumeStatus(
        override val eventName: String,
        override val eventLabel: String,
        override val recommendation: String,
        override val severityEnum: IResourceEvent.Severity
    ) : Constants.StatusEvent {
        CREATING("status_creating", "Status Creating", "The volume is being created.", IResourceEvent.Severity.INFO),
        AVAILABLE("status_available", "Status Available", "The volume is ready to attach to an instance.", IResourceEvent.Severity.INFO),
        RESERVED("status_reserved", "Status Reserved", "The volume is reserved for attaching or shelved.", IResourceEvent.Severity.INFO),
        ATTACHING("status_attaching", "Status Attaching", "The volume is attaching to an instance.", IResourceEvent.Severity.INFO),
        DETACHING("status_detaching", "Status Detaching", "The volume is detaching from an instance.", IResourceEvent.Severity.INFO),
        IN_USE("status_in_use", "Status In Use", "The volume is attached to an instance.", IResourceEvent.Severity.INFO),
        MAINTENANCE("status_maintenance", "Status Maintenance", "The volume is locked and being migrated.", IResourceEvent.Severity.INFO),
        /**
         * DELETING is the only WARNING entry. The five ERROR_* and ERROR constants are SERIOUS,
         * and the remaining fourteen are INFO.
         */
        DELETING("status_deleting", "Status Deleting", "The volume is being deleted.", IResourceEvent.Severity.WARNING),
        AWAITING_TRANSFER("status_awaiting_transfer", "Status Awaiting Transfer", "The volume is awaiting for transfer.", IResourceEvent.Severity.INFO),
        ERROR("status_error", "Status Error", "A volume creation error occurred.", IResourceEvent.Severity.SERIOUS),
        ERROR_DELETING("status_error_deleting", "Status Error Deleting", "A volume deletion error occurred.", IResourceEvent.Severity.SERIOUS),
        BACKING_UP("status_backing_up", "Status Backing Up", "The volume is being backed up.", IResourceEvent.Severity.INFO),
        RESTORING_BACKUP("status_restoring_backup", "Status Restoring Backup", "A backup is being restored to the volume.", IResourceEvent.Severity.INFO),
        ERROR_BACKING_UP("status_error_backing_up", "Status Error Backing Up", "A backup error occurred.", IResourceEvent.Severity.SERIOUS),
        ERROR_RESTORING("status_error_restoring", "Status Error Restoring", "A backup restoration error occurred.", IResourceEvent.Severity.SERIOUS),
        ERROR_EXTENDING("status_error_extending", "Status Error Extending", "An error occurred while attempting to extend a volume.", IResourceEvent.Severity.SERIOUS),
        DOWNLOADING("status_downloading", "Status Downloading", "The volume is downloading an image.", IResourceEvent.Severity.INFO),
        UPLOADING("status_uploading", "Status Uploading", "The volume is being uploaded to an image.", IResourceEvent.Severity.INFO),
        RETYPING("status_retyping", "Status Retyping", "The volume is changing type to another volume type.", IResourceEvent.Severity.INFO),
        EXTENDING("status_extending", "Status Extending", "The volume is being extended.", IResourceEvent.Severity.INFO)
    }

    /**
     * Metric definitions are listed first, then the event definitions. The default status metric
     * is tagged KPI, while replication_status reuses the same statusMetric helper with its own key
     * and label.
     */
    val DEFINITION = ResourceDefinition(TYPE, LABEL).withMetricDefinitions(
        CommonDefinitions.ID_DEFINITION,
        CommonDefinitions.NAME_DEFINITION,
        CommonDefinitions.HEALTH_DEFINITION,
        CommonDefinitions.DESCRIPTION_DEFINITION,
        CommonDefinitions.typeMetric("volume_type"),
        MetricDefinition("bootable", "Bootable")
            .asProperty()
            .asBoolean()
            .withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.DETAILS),
        MetricDefinition("multiple_attach_supported", "Multiple Attach Supported")
            .asProperty()
            .asBoolean()
            .withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.DETAILS)
            .withMetadata("meta_json_field", "multiattach"),
        MetricDefinition("size", "Size")
            .asProperty()
            .asInteger()
            .withUnits(ExUnoUnit.GIBIBYTES)
            .withCategory(ExUnoCategory.DISK),
        CommonDefinitions.boolDiskProperty("encrypted", "Encrypted"),
        MetricDefinition("backend_host", "Backend Host")
            .asProperty()
            .asString()
            .withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.DETAILS),
        CommonDefinitions.statusMetric().withTags("KPI"),
        CommonDefinitions.statusMetric("replication_status", "Replication Status"),
        MetricDefinition("attach_count", "Attach Count")
            .asInteger()
            .withUnits(ExUnoUnit.UNITLESS)
            .withCategory(ExUnoCategory.STATUS)
            .withTag("custom")
    ).withEventDefinitions(
        // one event per volume status, followed by the common health events
        *VolumeStatus.values().map {
            // Runs once per enum constant in declaration order, so the events appear in the same
            // order as VolumeStatus, followed by the health events. For example, ERROR_DELETING
            // becomes event "status_error_deleting", labelled "Status Error Deleting" and marked
            // serious.
            EventDefinition(it.eventName, it.eventLabel)
                .apply {
                    // Maps the enum severity onto the matching builder call. The else branch calls
                    // no setter, so any other severity leaves the definition's default level
                    // untouched.
                    when (it.severityEnum) {
                        IResourceEvent.Severity.INFO -> asInfo()
                        IResourceEvent.Severity.DEBUG -> asDebug()
                        IResourceEvent.Severity.WARNING -> asWarning()
                        IResourceEvent.Severity.SERIOUS -> asSerious()
                        IResourceEvent.Severity.CRITICAL -> asCritical()
                        IResourceEvent.Severity.FATAL -> asFatal()
                        else -> {}
                    }
                    // Inside apply the receiver is the EventDefinition, so these calls act on it,
                    // and apply returns that same object to the mapped list.
                    withRecommendation(it.recommendation)
                    // Links every status event to the metric key "status", which matches the
                    // "status_" prefix used in the event names.
                    withMetadata("from_metric", "status")
                }
        }.toTypedArray(),
        *Constants.healthEvents()
    )
}
