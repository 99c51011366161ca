package com.garterel.exuno.definition.errors

import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.common.ExUnoErrorSeverity
import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.definition.ErrorDefinition
import com.garterel.exuno.logging.ExUnoLogger

/**
 * Error definition whose severity is always FATAL; its failure functions stop collection by
 * throwing FatalExUnoException.
 */
open class FatalErrorDefinition(
    type: String?,
    typeLabel: String?
): ErrorDefinition(
    type,
    typeLabel
) {
    init {
        severity = ExUnoErrorSeverity.FATAL
    }

    /**
     * Only the first entry is used, and only if it is ExUnoErrorData. More than one entry is
     * logged as an error but not rejected. An empty collection or a first entry of another type
     * yields the generic message.
     */
    override fun buildMessage(errorData: Collection<*>): String {
        if(errorData.size > 1){
            ExUnoLogger.error {
                "Received an unexpected amount of error data (${errorData.size}) for fatal error type `$typeLabel`."
            }
        }
        return (errorData.firstOrNull() as? ExUnoErrorData)?.text ?: "A fatal exception occurred during collection."
    }

    /**
     * Failure function for fatal error.
     *
     * This will immediately stop collection by throwing a [FatalExUnoException].
     */
    @Deprecated("Please use the compiler-friendly failExecution() instead", ReplaceWith("failExecution(message)"))
    open fun failCollection(message: String?): Unit = throw FatalExUnoException(type, message)

    /**
     * Failure function for fatal error.
     *
     * This will immediately stop collection by throwing a [FatalExUnoException].
     *
     * This is the preferred method for failure because using its return type of Nothing will be helpful to Kotlin compilers
     * (smart casting, etc).
     */
    fun failExecution(message: String): Nothing =
        throw FatalExUnoException(type, message)
}
