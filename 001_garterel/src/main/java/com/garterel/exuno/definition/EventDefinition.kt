/*
 * Builds one resource event type and turns a message into an event carrying the type, the label,
 * the current severity and the recommendation. Metadata is stored per key for lookup through
 * getMetadata and is not passed to the events made here.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.IResourceEvent

/**
 * Builder for one event type: each with/as call sets this instance and returns it. The severity
 * is INFO until an as* call sets another.
 */
open class EventDefinition(private val eventType: String, private val eventTypeLabel: String) : IEventDefinition {
    private var eventSeverity = IResourceEvent.Severity.INFO
    private var eventRecommendation: String? = null
    private val metadata = mutableMapOf<String, String>()

    fun asDebug(): EventDefinition = withSeverity(IResourceEvent.Severity.DEBUG)
    fun asInfo(): EventDefinition = withSeverity(IResourceEvent.Severity.INFO)
    fun asWarning(): EventDefinition = withSeverity(IResourceEvent.Severity.WARNING)
    fun asSerious(): EventDefinition = withSeverity(IResourceEvent.Severity.SERIOUS)
    fun asCritical(): EventDefinition = withSeverity(IResourceEvent.Severity.CRITICAL)
    fun asFatal(): EventDefinition = withSeverity(IResourceEvent.Severity.FATAL)

    private fun withSeverity(severity: IResourceEvent.Severity): EventDefinition {
        eventSeverity = severity
        return this
    }

    fun withRecommendation(recommendation: String): EventDefinition {
        eventRecommendation = recommendation
        return this
    }

    /**
     * A repeated key replaces the earlier value.
     */
    fun withMetadata(key: String, value: String): EventDefinition {
        metadata[key] = value
        return this
    }

    override fun getType(): String = eventType
    override fun getTypeLabel(): String = eventTypeLabel
    override fun getSeverity(): IResourceEvent.Severity = eventSeverity
    override fun getRecommendation(): String? = eventRecommendation
    override fun getMetadata(key: String): String? = metadata[key]

    /**
     * Reads severity and recommendation at call time, so changes made after building affect later
     * events. A subclass can override getSeverity or getRecommendation to change what is passed.
     */
    override fun toEvent(message: String?): ExUnoEvent = toEvent(getSeverity(), message, getRecommendation())

    /**
     * Lets a subclass build an event whose severity or recommendation differs from the defined
     * ones; the type and label always come from this definition.
     */
    protected fun toEvent(severity: IResourceEvent.Severity, message: String?, recommendation: String?): ExUnoEvent =
        ExUnoEvent(eventType, eventTypeLabel, severity, message, recommendation)

    /**
     * Uses getSeverity, so an overridden severity shows here too.
     */
    override fun toString(): String = "$eventTypeLabel ($eventType) [${getSeverity()}]" + (eventRecommendation?.let { " Recommendation: $it" } ?: "")
}
