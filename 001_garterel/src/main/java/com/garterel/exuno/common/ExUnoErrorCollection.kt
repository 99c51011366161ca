package com.garterel.exuno.common

import com.garterel.exuno.definition.ExUnoDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.logging.ILogger
import com.garterel.exuno.result.IError
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Provides a thread local behavior to track and log errors.
 */
open class ExUnoErrorCollection {

    /**
     * One error map per thread, shared with child threads created after set() because the holder
     * is inheritable; a child sees the parent's map instance, so additions from either side land
     * in the same collection.
     */
    companion object {
        /**
         * Map of all errors encountered while processing
         * Stores the data related to specific errors
         */
        private val THREAD_LOCAL_ERRORS = InheritableThreadLocal<ConcurrentHashMap<String, MutableCollection<ExUnoErrorData>>>()

        /**
         * Queries whether the {@link ExUnoErrorCollection} has a
         * value on this thread.
         */
        @JvmStatic
        fun isSet(): Boolean =
                THREAD_LOCAL_ERRORS.get() != null

        /**
         * Sets the Error Collection on the current thread.
         */
        @JvmStatic
        fun set() {
            ExUnoLogger.trace("Setting ThreadLocal ExUnoErrorCollection")
            // Replaces any existing map on this thread, so calling set() twice drops previously
            // recorded errors.
            THREAD_LOCAL_ERRORS.set(ConcurrentHashMap())
            ExUnoLogger.trace("ThreadLocal ExUnoErrorCollection Set")
        }

        /**
         * Clears the Error Collection on a given thread.
         */
        @JvmStatic
        fun unset() {
            ExUnoLogger.trace("Unsetting ThreadLocal ExUnoErrorCollection")
            // Removes the holder entirely, unlike clear(), so isSet() returns false afterward and
            // later addError calls are ignored.
            THREAD_LOCAL_ERRORS.remove()
            ExUnoLogger.trace("ThreadLocal ExUnoErrorCollection Unset")
        }

        /**
         * Clear the contents of existing errors.
         * NOTE: Not a substitute for {@link #unset()}!
         */
        @JvmStatic
        fun clear() {
            // The trace only runs when no map is set; an empty but set map is cleared silently.
            THREAD_LOCAL_ERRORS.get()?.clear() ?: ExUnoLogger.trace("Not clearing Errors because the Error Collection is not initialized")
        }

        /**
         * Convenience signature for {@link #addError(String, ExUnoErrorData)}
         */
        @JvmStatic
        fun addError(errorType: String?, errorDataText: String?) {
            addError(errorType, ExUnoErrorData(errorDataText))
        }

        /**
         * Record a hit against a given Error Type.
         * If the Thread has not been initialized for error detection
         * (via {@link #set()}), the input will be ignored.
         * @param errorDataPoint Details about a particular issue
         *     encountered while processing input data points.
         */
        @JvmStatic
        @JvmOverloads
        fun addError(errorType: String?, errorDataPoint: ExUnoErrorData = ExUnoErrorData()) {
            // Null types are grouped under "unknown" so they still count toward a single bucket.
            val nonnullType = errorType ?: "unknown"

            // computeIfAbsent is atomic on ConcurrentHashMap, so two threads adding the first
            // error of a type share one list instead of overwriting each other.
            THREAD_LOCAL_ERRORS.get()?.let { errorData ->
                errorData.computeIfAbsent(nonnullType) { Collections.synchronizedList(mutableListOf<ExUnoErrorData>()) }
                        .apply { add(errorDataPoint) }
                        .let { data -> logError(nonnullType, errorDataPoint, data) }
            } ?: ExUnoLogger.error("Failed to add error: ExUnoErrorCollection was not set.")
        }

        /**
         * Converts an error into a well formatted Error message for logging
         * @param errorType The {@link String} based type of error.
         * @param errorDataPoint The newly recorded Error Data Point for this instance of an error
         * @param errorData The list of Error Data Points for this errorType.
         */
        private fun logError(errorType: String, errorDataPoint: ExUnoErrorData, errorData: Collection<ExUnoErrorData>) {
            val errorDefinition = try {
                ExUnoDefinition.getErrorDefinition(errorType)
            } catch (ex: DefinitionNotFoundException) {
                // With no logger available the error stays recorded but nothing is logged.
                val logger: ILogger = ExUnoLogger.get() ?: return
                if (logger.isErrorEnabled) {
                    // For example type "x" with three recorded points produces "Unknown Error:
                    // x|3".
                    val errorMessage = StringBuilder().append("Unknown Error: ")
                            .append(errorType)
                            .append('|')
                            .append(errorData.size)
                            .toString()

                    logger.error(errorMessage)
                }
                return
            }
            // Only the newest data point is rendered into the message; the count below covers all
            // points of this type.
            val error = errorDefinition.toError(listOf(errorDataPoint))

            val logMessage = buildString {
                append("Ex Uno Error: ")
                append(errorType)
                append('|')
                append(errorData.size)
                append(System.lineSeparator())
                append("                         ")
                append(error.message)
            }

            when {
                // Fatal takes precedence over critical when a definition sets both.
                errorDefinition.isFatal -> ExUnoLogger.fatal(logMessage)
                errorDefinition.isCritical -> ExUnoLogger.error(logMessage)
                else -> ExUnoLogger.warn(logMessage)
            }
        }

        /**
         * Retrieves a list of Unique Error items encountered while processing with complete
         * Error Data attached to them.
         * If the Error Collection is not set for this thread, an empty list is returned.
         * Error objects to relay out to a Listener.
         */
        @JvmStatic
        val errors: List<IError>
            get() {
                return THREAD_LOCAL_ERRORS.get()?.let { data ->
                    data.entries.map { entry ->
                        val errorData = entry.value
                        // Locks the synchronized list itself, the same monitor its add uses, so
                        // iteration during conversion cannot interleave with a concurrent
                        // addError.
                        synchronized(errorData) {
                            ExUnoDefinition.toError(entry.key, errorData)
                        }
                    }
                } ?: run {
                    // An unset collection is logged as an error yet still yields an empty list
                    // rather than throwing.
                    ExUnoLogger.error("Could not retrieve errors: the error collector is not initialized.")
                    emptyList<IError>()
                }
            }
    }
}
