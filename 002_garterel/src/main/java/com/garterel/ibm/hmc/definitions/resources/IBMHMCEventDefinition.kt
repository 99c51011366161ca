package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.IResourceEvent

/**
 * Defines an IBM HMC Event. This gets converted into the event you see in the app.
 * The metric does not have to exist.
 */
class IBMHMCEventDefinition : EventDefinition {
    /**
     * Optional metric ID.
     */
    val fromMetric: String?

    /**
     * Severity of the event.
     */
    private val ibmSeverity : IResourceEvent.Severity

    /**
     * fromMetric defaults to null, so an event can be defined without any metric behind it.
     */
    constructor(
            type: String,
            typeLabel: String,
            fromMetric: String? = null,
            ibmSeverity: IResourceEvent.Severity) : super(type, typeLabel){
        this.fromMetric = fromMetric
        this.ibmSeverity = ibmSeverity
    }

    /**
     * Gets the severity of the event.
     */
    override fun getSeverity(): IResourceEvent.Severity = ibmSeverity

    /**
     * Converts this into an Event to be returned for harvesting.
     */
    override fun toEvent(message: String?): ExUnoEvent {
        // Severity should never be null. The override for toEvent allows overriding not having it.
        return super.toEvent(ibmSeverity, message, recommendation)
    }
}
