package com.garterel.exuno.common

/**
 * One occurrence of an error: its text and, for unexpected failures, the stack trace.
 */
class ExUnoErrorData @JvmOverloads constructor(val text: String? = null, val stackTrace: String? = null) {
    /**
     * A null text prints as an empty string, and the stack trace is never printed.
     */
    override fun toString(): String = text ?: ""
}
