/*
 * Holds the definitions of the tests a connection test runs and builds ExUnoTestResult values from
 * them. TestConnectionResultDefinition keeps definitions by type in insertion order. Its
 * toTestResult overloads look a definition up by type, take its type and label, and add the pass
 * flag and message, so an unknown type throws DefinitionNotFoundException. The throwable overloads
 * produce a failed result.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.ITestResult

/**
 * Definition of one test a connection test runs.
 */
interface ITestResultDefinition {
    val type: String
    val typeLabel: String

    fun toTestResult(passed: Boolean): ITestResult
    fun toTestResult(passed: Boolean, message: String): ITestResult
}

class TestResultDefinition(override val type: String, override val typeLabel: String) : ITestResultDefinition {
    /**
     * Public and mutable; withMetadata merges into it, and a repeated key keeps the later value.
     */
    val metadataMap = mutableMapOf<String, String>()

    fun withMetadata(metadata: Map<String, String>): TestResultDefinition {
        metadataMap.putAll(metadata)
        return this
    }

    override fun toTestResult(passed: Boolean): ExUnoTestResult = ExUnoTestResult(type, typeLabel, passed)

    override fun toTestResult(passed: Boolean, message: String): ExUnoTestResult = ExUnoTestResult(type, typeLabel, passed, message)

    override fun toString(): String = "$typeLabel ($type)"
}

/**
 * The tests a collector's connection test runs.
 */
interface ITestConnectionResultDefinition {
    val resultDefinitions: Collection<ITestResultDefinition>

    /**
     * Throws DefinitionNotFoundException for a type that is not defined.
     */
    fun getResultDefinition(type: String): ITestResultDefinition
}

class TestConnectionResultDefinition : ITestConnectionResultDefinition {
    /**
     * A linked map: definitions come out in the order they were first added, and adding a type
     * again replaces the definition but keeps its place.
     */
    private val definitions = linkedMapOf<String, ITestResultDefinition>()

    override val resultDefinitions: Collection<ITestResultDefinition> get() = definitions.values

    fun with(definition: ITestResultDefinition): TestConnectionResultDefinition {
        definitions[definition.type] = definition
        return this
    }

    fun withTestResult(definition: ITestResultDefinition): TestConnectionResultDefinition = with(definition)

    override fun getResultDefinition(type: String): ITestResultDefinition =
        definitions[type] ?: throw DefinitionNotFoundException("No test result definition of type $type")

    fun toTestResult(type: String, passed: Boolean): ExUnoTestResult = toTestResult(type, passed, null)

    /**
     * The result takes its type and label from the found definition, not from the argument.
     */
    fun toTestResult(type: String, passed: Boolean, message: String?): ExUnoTestResult =
        getResultDefinition(type).let { ExUnoTestResult(it.type, it.typeLabel, passed, message) }

    /**
     * A failed result carrying the throwable's message.
     */
    fun toTestResult(type: String, throwable: Throwable): ExUnoTestResult = toTestResult(type, false, throwable.message ?: throwable.toString())

    /**
     * A failed result with the given message; the throwable is the cause behind it.
     */
    fun toTestResult(type: String, message: String, throwable: Throwable): ExUnoTestResult {
        // Logged before the lookup, so the throwable is logged even when the type is unknown and
        // the lookup then throws.
        ExUnoLogger.debug(message, throwable)
        return toTestResult(type, false, message)
    }

    /**
     * One definition per line, in insertion order.
     */
    override fun toString(): String = resultDefinitions.joinToString("\n")
}
