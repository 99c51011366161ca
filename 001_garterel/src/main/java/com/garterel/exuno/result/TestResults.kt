package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoErrorData

/**
 * The outcome of one test or validation.
 */
interface ITestResult {
    val type: String
    val typeLabel: String
    val passed: Boolean
    val message: String?

    fun failed(): Boolean = !passed
}

class ExUnoTestResult(
    override val type: String,
    override val typeLabel: String,
    override val passed: Boolean,
    override val message: String? = null
) : ITestResult {
    /**
     * Example: "FAILED Ping (ping): timed out", or with no message just "FAILED Ping (ping)".
     */
    override fun toString(): String = "${if (passed) "PASSED" else "FAILED"} $typeLabel ($type)${message?.let { ": $it" } ?: ""}"
}

/**
 * The results of testing a connection or validating connection info. A failed critical result
 * fails the whole; a failed optional result is only reported.
 */
interface ITestConnectionResult {
    val criticalResults: List<ITestResult>
    val optionalResults: List<ITestResult>

    fun failed(): Boolean
}

class ExUnoTestConnectionResult() : ITestConnectionResult {
    /**
     * Public mutable lists, so callers can add directly as well as through the add methods.
     */
    override val criticalResults = mutableListOf<ITestResult>()
    override val optionalResults = mutableListOf<ITestResult>()

    constructor(result: ITestConnectionResult) : this() {
        addAllResults(result)
    }

    /**
     * A single result is added as a critical one.
     */
    constructor(result: ITestResult) : this() {
        addCriticalResult(result)
    }

    fun addCriticalResult(result: ITestResult) {
        criticalResults.add(result)
    }

    fun addOptionalResult(result: ITestResult) {
        optionalResults.add(result)
    }

    /**
     * A result added without a kind counts as critical.
     */
    fun addTestResult(result: ITestResult) = addCriticalResult(result)

    fun addAllResults(result: ITestConnectionResult) {
        criticalResults.addAll(result.criticalResults)
        optionalResults.addAll(result.optionalResults)
    }

    /**
     * Optional failures never make this true; with no critical results it is false.
     */
    override fun failed(): Boolean = criticalResults.any { it.failed() }

    /**
     * One error per failed result, critical or optional.
     */
    fun toErrors(): List<IError> = (criticalResults + optionalResults).filter { it.failed() }.map {
        // Critical failures come first, then optional ones. A null message gives "label failed."
        // as the message, while the error data still gets the null.
        ExUnoError(it.type, it.typeLabel, it.message ?: "${it.typeLabel} failed.", listOf(ExUnoErrorData(it.message)))
    }

    override fun toString(): String = (criticalResults.map { "Critical: $it" } + optionalResults.map { "Optional: $it" })
        .joinToString("\n", prefix = if (failed()) "FAILED\n" else "PASSED\n")
}

/**
 * An error reported with a collection result.
 */
interface IError {
    val type: String
    val typeLabel: String
    val message: String
    val errorData: Collection<ExUnoErrorData>
}

class ExUnoError(
    override val type: String,
    override val typeLabel: String,
    override val message: String,
    override val errorData: Collection<ExUnoErrorData>
) : IError {
    override fun toString(): String = "$typeLabel ($type): $message"
}
