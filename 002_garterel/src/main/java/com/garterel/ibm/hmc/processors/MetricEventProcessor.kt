/*
 * Attaches events to collected resources based on string metrics, within the connection's
 * max_events limit and configured severity. addEventsToResources walks the collected resource
 * definitions, then the resources of each type in the result, then each definition's event
 * definitions. It adds an event when the metric named by the event definition holds a string equal
 * to that event's type label. Events go onto the resources inside the passed result, and that same
 * result is returned.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.hmc.EVENT_SEVERITY
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition

import mu.KLogger
import mu.KotlinLogging

private val logger: KLogger = KotlinLogging.logger {}

class MetricEventProcessor(connectionInfo: ConnectionInfo) {
    val maxEvents = connectionInfo.getInteger("max_events")
    val eventSeverity =  connectionInfo.get(EVENT_SEVERITY)

    /*
     * Parse through all events and create ExUnoEvents for events that satisfy the configured
     * severity level
     */
    fun addEventsToResources(collectionResult: ExUnoCollectionResult): ExUnoCollectionResult {
        // A max_events value of 0, or a severity of Off in any letter case, turns off event
        // creation and hands back the result unchanged.
        if (maxEvents == 0 || eventSeverity.equals("Off", ignoreCase = true)) return collectionResult

        // The severity is upper-cased to match an enum constant name, and a value naming no
        // constant makes valueOf throw IllegalArgumentException; event definitions less severe
        // than it are skipped.
        val severityToCollect = IResourceEvent.Severity.valueOf(eventSeverity.toUpperCase())
        var totalEvents = 0

        IBMHMCCollectionResultDefinition.collectedResourceDefinitions.forEach{resourceDef->
            val defType = resourceDef.type
            collectionResult.getResourcesOfType(defType).forEach { resource ->

                resourceDef.myEventDefinitions.forEach {eventDef->
                    //If this event meets the severity criteria and the metric exists
                    if(!eventDef.severity.isLessSevere(severityToCollect) &&
                            resource.hasMetric(eventDef.fromMetric)) {
                        val eventMetric = resource.getMetric(eventDef.fromMetric)


                        // Only string metrics can raise an event, and only when the string matches
                        // the type label exactly, case included; a non-matching string is skipped
                        // without a log line.
                        if(eventMetric.dataType == ExUnoDataType.STRING) {
                            val eventType = eventMetric.stringValue

                            if(eventType == eventDef.typeLabel) {
                                logger.debug("Creating event ${eventDef.type} for ${resource.uniqueId}")

                                //Add Event
                                (resource as ExUnoResource).addEvent(eventDef.toEvent(eventDef.typeLabel))
                                // forEach is inline, so the return below leaves the whole method:
                                // with max_events 3, the third added event ends processing of
                                // every remaining definition and resource.
                                totalEvents++

                                if(totalEvents >= maxEvents) return collectionResult
                            }
                        } else {
                            logger.debug("Unsupported Datatype ${eventMetric.dataType} for metric ${eventMetric.type}, and resource ${resource.type} when adding event ${eventDef.type}.")
                        }
                    }
                }
            }
        }

        return collectionResult
    }
}
