package com.garterel.exuno.common

/**
 * Base of the exceptions the framework and the collectors throw.
 */
open class ExUnoException @JvmOverloads constructor(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/**
 * Stops the run; the error type names the error definition the failure is reported under.
 */
open class FatalExUnoException(private val errorType: String?, message: String?) : ExUnoException(message) {
    /**
     * May be null, as may the message.
     */
    fun getErrorType(): String? = errorType
}

/**
 * A type was asked for that no definition declares.
 */
class DefinitionNotFoundException(message: String) : ExUnoException(message)

/**
 * A resource lacks a metric for one of its key definitions.
 */
class KeyNotSpecifiedException(message: String) : ExUnoException(message)

/**
 * A value does not fit its definition.
 */
class InvalidValueException : ExUnoException {
    constructor(message: String) : super(message)
    /**
     * Takes the cause's message, so a cause without a message leaves this exception's message
     * null.
     */
    constructor(cause: Throwable) : super(cause.message, cause)
}
