/*
 * Turns string metrics already on collected resources into events, as set out by the event
 * definitions in COLLECTION_DEFINITION. The class reads a cap and a minimum severity from the
 * connection settings when it is built. addEventsToResources then walks each resource definition,
 * each matching resource and each event definition. It attaches an event when the metric named by
 * the event's "from_metric" metadata matches the event's label. The same collection result is
 * changed in place and returned.
 */
package com.garterel.ibm.powervc.utils

import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.definitions.COLLECTION_DEFINITION

class MetricEventProcessor(connectionInfo: ConnectionInfo) {

    /**
     * Zero turns event creation off; otherwise it caps the number of events added across the whole
     * result.
     */
    val maxEvents = connectionInfo.getInteger("max_events")
    /**
     * "Off" in any case turns events off; any other value must name an IResourceEvent.Severity
     * constant once upper-cased, e.g. "warning" becomes WARNING, or valueOf throws
     * IllegalArgumentException.
     */
    val eventSeverity = connectionInfo.get("event_severity")


    fun addEventsToResources(collectionResult: ExUnoCollectionResult): ExUnoCollectionResult {
        if (maxEvents == 0 || eventSeverity.equals("Off", true)) {
            return collectionResult
        }

        val severity = IResourceEvent.Severity.valueOf(eventSeverity.toUpperCase())
        var eventCount = 0

        for (resourceDef in COLLECTION_DEFINITION.resourceDefinitions) {
            for (resource in collectionResult.getResourcesOfType(resourceDef.type)) {
                for (eventDef in resourceDef.eventDefinitions) {
                    // Event definitions less severe than the configured level are skipped, so a
                    // level keeps events of that severity and any more severe one.
                    if (eventDef.severity.isLessSevere(severity)) {
                        continue
                    }

                    // An event definition without "from_metric" metadata has no metric to derive
                    // from and is skipped.
                    val fromMetricType = eventDef.getMetadata("from_metric") ?: continue
                    val metric = resource.getMetric(fromMetricType)

                    when (metric.dataType) {
                        ExUnoDataType.STRING -> {
                            // Fires when the event's type label, after its first word, equals the
                            // metric's string value, ignoring case; a label "Status Revert Resize"
                            // fires on value "revert resize" only.
                            if (eventDef.typeLabel.substringAfter(' ').equals(metric.stringValue, true)) {
                                ExUnoLogger.debug("Creating event ${eventDef.type} for ${resource.uniqueId}")
                                (resource as ExUnoResource).addEvent(eventDef.toEvent(eventDef.typeLabel))
                                eventCount += 1

                                // The cap is checked after each addition, so with max_events 3 the
                                // method returns right after the third event, and later resources
                                // get no events.
                                if (eventCount >= maxEvents) {
                                    return collectionResult
                                }
                            }
                        }
                        else -> ExUnoLogger.debug("Unsupported Datatype ${metric.dataType} for metric ${metric.type}, and resource ${resource.type} when adding event ${eventDef.type}.")
                    }
                }
            }
        }

        return collectionResult
    }
}
