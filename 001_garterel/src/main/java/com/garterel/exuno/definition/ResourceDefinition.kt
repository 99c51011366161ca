/*
 * Describes one resource type and turns raw values into result objects. Metric and event
 * definitions are appended in order through the chaining with... methods, then looked up by type
 * to build metrics, events and resources. toResource checks the given metrics against the key
 * metric definitions before it builds an ExUnoResource. Lookups throw DefinitionNotFoundException
 * for an unknown type, and resource building throws KeyNotSpecifiedException when a key is
 * missing.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric

/**
 * Definition of one resource type: its metrics and events.
 */
interface IResourceDefinition {
    val type: String
    val typeLabel: String
    val metricDefinitions: List<IMetricDefinition>
    val eventDefinitions: Collection<IEventDefinition>

    /** Throws DefinitionNotFoundException for a type that is not defined. */
    fun getMetricDefinition(type: String): IMetricDefinition
    /** Throws DefinitionNotFoundException for a type that is not defined. */
    fun getEventDefinition(type: String): IEventDefinition

    /** Throws KeyNotSpecifiedException when a key definition has no key metric. */
    fun toResource(metrics: Collection<IMetric>): ExUnoResource
    fun toResource(name: String, metrics: Collection<IMetric>): ExUnoResource

    fun toMetric(type: String, value: Number): ExUnoMetric
    fun toEvent(type: String, message: String): ExUnoEvent
}

open class ResourceDefinition(override val type: String, override val typeLabel: String) : IResourceDefinition {
    private val metricDefinitionList = mutableListOf<IMetricDefinition>()
    private val eventDefinitionList = mutableListOf<IEventDefinition>()

    /**
     * Returns the backing list itself, so definitions added later through withMetricDefinitions
     * show through a reference read earlier.
     */
    override val metricDefinitions: List<IMetricDefinition> get() = metricDefinitionList
    override val eventDefinitions: Collection<IEventDefinition> get() = eventDefinitionList

    /**
     * Filtered anew on every read, so it reflects the definitions added so far.
     */
    protected val keyDefinitions: Collection<IMetricDefinition> get() = metricDefinitionList.filter { it.isKey }

    fun withMetricDefinitions(vararg definitions: IMetricDefinition): ResourceDefinition = withMetricDefinitions(definitions.asList())

    /**
     * Appends without checking for duplicate types; getMetricDefinition then returns the first
     * definition of a type.
     */
    fun withMetricDefinitions(definitions: Collection<IMetricDefinition>): ResourceDefinition {
        metricDefinitionList.addAll(definitions)
        return this
    }

    fun withEventDefinitions(vararg definitions: IEventDefinition): ResourceDefinition = withEventDefinitions(definitions.asList())

    fun withEventDefinitions(definitions: Collection<IEventDefinition>): ResourceDefinition {
        eventDefinitionList.addAll(definitions)
        return this
    }

    override fun getMetricDefinition(type: String): IMetricDefinition = metricDefinitionList.firstOrNull { it.type == type }
        ?: throw DefinitionNotFoundException("Could not find metric definition $type in resource type $typeLabel.")

    override fun getEventDefinition(type: String): IEventDefinition = eventDefinitionList.firstOrNull { it.type == type }
        ?: throw DefinitionNotFoundException("Could not find event definition $type in resource type $typeLabel.")

    override fun toResource(metrics: Collection<IMetric>): ExUnoResource {
        // Key definition types minus the types of the given metrics flagged as key. With key
        // definitions id and name and only a key metric id, missingKeys is [name]. A metric of
        // type name that is not flagged as key does not count, and extra metrics pass unchecked.
        val missingKeys = keyDefinitions.map { it.type } - metrics.filter { it.isKey }.map { it.type }.toSet()
        if (missingKeys.isNotEmpty()) {
            throw KeyNotSpecifiedException("Resource type $typeLabel is missing key metrics: ${missingKeys.joinToString(", ")}")
        }
        return ExUnoResource(type, typeLabel, metrics)
    }

    /**
     * The key check runs first, so on a missing key the exception is thrown before any name is
     * set.
     */
    override fun toResource(name: String, metrics: Collection<IMetric>): ExUnoResource = toResource(metrics).also { it.name = name }

    /**
     * The lookup throws DefinitionNotFoundException when no metric definition has that type.
     */
    override fun toMetric(type: String, value: Number): ExUnoMetric = getMetricDefinition(type).toMetric(value)
    override fun toEvent(type: String, message: String): ExUnoEvent = getEventDefinition(type).toEvent(message)

    override fun toString(): String = (listOf("$typeLabel ($type)")
            + metricDefinitionList.map { it.toString(4) }
            + eventDefinitionList.map { "    Event: $it" }).joinToString("\n")
}
