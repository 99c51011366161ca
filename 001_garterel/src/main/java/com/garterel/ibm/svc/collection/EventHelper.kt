package com.garterel.ibm.svc.collection

import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.svc.DataProviderCentricConnectionInfoKeys
import com.garterel.ibm.svc.client.EventSeverity

class EventHelper(private val connectionInfo: ConnectionInfo) {
    /**
     * Lazy, so the connection info is read only on the first shouldCreateEvent call and then
     * reused.
     */
    private val connectionInfoSeverity: String by lazy {
        connectionInfo.get(DataProviderCentricConnectionInfoKeys.EventSeverity.toString())
    }

    /**
     * Returns true if the [eventDefinition] severity value is greater than or equal to the connection info's
     * severity value. This will return false if the connection info's event severity is not recognized.
     *
     * @param eventDefinition the event definition to evaluate.
     * @returns true if an event should be created for the [eventDefinition].
     */
    fun shouldCreateEvent(eventDefinition: IEventDefinition): Boolean {
        // Only Critical, Warning and Off are recognized; any other configured value suppresses all
        // events.
        val severity: EventSeverity = eventStringToSeverity[connectionInfoSeverity] ?: return false
        // Numeric comparison: a definition passes when its severity is at least the configured
        // level, so a lower threshold lets more events through.
        return eventDefinition.severity.toInt() >= severity.severityValue
    }

    private val eventStringToSeverity = mapOf(EventSeverity.Critical.toString() to EventSeverity.Critical,
            EventSeverity.Warning.toString() to EventSeverity.Warning,
            EventSeverity.Off.toString() to EventSeverity.Off)
}
