/*
 * Holds a resource's metrics and events in its own lists and derives the unique id from the key
 * metrics each time it is read. Metric lookups scan the list by type and use the first match.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ResourceIdBuilder
import com.garterel.exuno.common.indent

/**
 * A collected resource; its unique id is built from its type and key metrics.
 */
open class ExUnoResource(override val type: String, override val typeLabel: String, metrics: Collection<IMetric>) : IResource {
    /**
     * A copy of the given collection, so adding metrics leaves the caller's collection unchanged.
     */
    private val metricList = metrics.toMutableList()
    private val eventList = mutableListOf<IResourceEvent>()

    override var name: String? = null

    override val metrics: Collection<IMetric> get() = metricList
    override val events: Collection<IResourceEvent> get() = eventList

    override val uniqueId: String
        get() = ResourceIdBuilder(type).apply { metricList.filter { it.isKey }.forEach { addKeyMetric(it.type, it.stringValue) } }.build()

    override fun getMetric(type: String?): IMetric =
        metricList.firstOrNull { it.type == type } ?: throw DefinitionNotFoundException("Resource $uniqueId has no metric of type $type")

    override fun hasMetric(type: String?): Boolean = metricList.any { it.type == type }

    override fun getMetricNumberValue(type: String): Number? =
        metricList.firstOrNull { it.type == type }?.takeIf { it.dataType.isNumeric }?.numberValue

    override fun getMetricStringValue(type: String): String? = metricList.firstOrNull { it.type == type }?.stringValue

    fun addMetric(metric: IMetric) {
        metricList.add(metric)
    }

    fun addMetrics(metrics: Collection<IMetric>) {
        metricList.addAll(metrics)
    }

    fun addEvent(event: IResourceEvent) {
        eventList.add(event)
    }

    fun addEvents(events: Collection<IResourceEvent>) {
        eventList.addAll(events)
    }

    fun withEvents(events: Collection<IResourceEvent>): ExUnoResource {
        addEvents(events)
        return this
    }

    override fun toString(): String = toString(0)

    fun toString(spaces: Int): String {
        val indentation = indent(spaces)
        // The first line holds the label, the quoted name when set and the id in brackets; metric
        // and event lines get two more spaces, and every line gets the indentation for the given
        // spaces.
        return (listOf("$typeLabel${name?.let { " \"$it\"" } ?: ""} [$uniqueId]")
                + metricList.map { "  $it" }
                + eventList.map { "  Event: $it" })
            .joinToString("\n") { "$indentation$it" }
    }
}
