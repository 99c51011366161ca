/*
 * Describes one error type and turns reported occurrences into errors and connection test results
 * that carry that type and its label. Severity decides isFatal and isCritical and defaults to
 * CRITICAL; WARNING makes both false.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.result.ExUnoError
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.IError
import com.garterel.exuno.result.ITestResult

/**
 * Definition of one error type a collector may report.
 */
interface IErrorDefinition {
    val type: String
    val typeLabel: String
    val metadataMap: Map<String, String>
    val isFatal: Boolean
    val isCritical: Boolean

    fun toError(errorData: Collection<ExUnoErrorData>): IError
    fun toTestResult(passed: Boolean, message: String?): ITestResult
}

open class ErrorDefinition(type: String?, typeLabel: String?) : IErrorDefinition {
    /**
     * A null type fails at construction with IllegalArgumentException. A null label falls back to
     * the type, so the !! below cannot throw.
     */
    final override val type: String = requireNotNull(type) { "Error type may not be null" }
    final override val typeLabel: String = typeLabel ?: type!!
    override val metadataMap = mutableMapOf<String, String>()

    var severity: ExUnoErrorSeverity = ExUnoErrorSeverity.CRITICAL
    /**
     * From outside, only withCategory can change the category, while severity is freely writable.
     */
    var category: ExUnoErrorCategory = ExUnoErrorCategory.UNCATEGORIZED
        private set

    override val isFatal: Boolean get() = severity == ExUnoErrorSeverity.FATAL
    override val isCritical: Boolean get() = severity == ExUnoErrorSeverity.CRITICAL

    fun withCategory(category: ExUnoErrorCategory): ErrorDefinition {
        this.category = category
        return this
    }

    /**
     * The texts of the error data, one per line; the type label when there is none.
     */
    open fun buildMessage(errorData: Collection<*>): String =
        errorData.mapNotNull { (it as? ExUnoErrorData)?.text }.joinToString("\n").ifEmpty { typeLabel }

    /**
     * The message comes from the same error data passed on to the error. For example, texts
     * "timeout" and null give "timeout", and no data gives the type label.
     */
    override fun toError(errorData: Collection<ExUnoErrorData>): IError = ExUnoError(type, typeLabel, buildMessage(errorData), errorData)

    override fun toTestResult(passed: Boolean, message: String?): ITestResult = ExUnoTestResult(type, typeLabel, passed, message)

    override fun toString(): String = "$typeLabel ($type) [$severity]"
}
