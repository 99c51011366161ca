package com.garterel.exuno

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.common.ExUnoErrorCollection
import com.garterel.exuno.common.ExUnoErrorData
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.common.ExUnoVersion
import com.garterel.exuno.common.FatalExUnoException
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ExUnoDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.IErrorDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.ITestResultDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.definition.errors.ExUnoErrorDefinitions
import com.garterel.exuno.definition.errors.FatalErrorDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.logging.ILogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.supportedversion.ITargets

import java.io.PrintWriter
import java.io.StringWriter

/**
 * Wraps an IDataCollector so each public call runs with the logger, timer, error collection and
 * definitions set on the calling thread. The connectionInfo given here is used by every call.
 */
class DataProvider @JvmOverloads constructor(val targetName: String, private val dataCollector: IDataCollector, private val connectionInfo: ConnectionInfo, private var logger: ILogger? = null) {
    /**
     * Determines when the DataProvider should remove the logging from the thread
     */
    private var shouldUnsetLogger = false

    /**
     * Determines when the DataProvider should reset the timer for the timer for duration measurements (on the current thread)
     */
    private var shouldUnsetTimer = false

    /**
     * Determines when the DataProvider should reset the error collection (on the current thread)
     */
    private var shouldUnsetErrorCollection = false

    /**
     * Determines when the DataProvider should reset the ExUnoDefinition class
     */
    private var shouldUnsetDefinitions = false

    /**
     * How many calls of this DataProvider are running on the current thread; only the outermost one sets up and tears down
     */
    private val callDepth = ThreadLocal.withInitial { 0 }

    /**
     * Determines if the library will diagnose the connection in the event of a failure
     */
    private var diagnoseFailure = true

    /**
     * The type of this collector
     */
    val collectorType: String
        get() = withThreadLocal(logDurations = false) { dataCollector.collectorType }

    /**
     * The name of this collector (ex. SQL Lite)
     */
    val collectorLabel: String
        get() = withThreadLocal(logDurations = false) { dataCollector.collectorLabel }

    /**
     * A description of this collector
     */
    val collectorDescription: String
        get() = withThreadLocal(logDurations = false) { dataCollector.collectorDescription }

    /**
     * A description of the endpoint to this collector (ex. <host>:<port>)
     */
    val endpointDescription: String
        get() = withThreadLocal(logDurations = false) { dataCollector.endpointDescription }

    /**
     * The version of the underlying collector, if it exists. (ex. 2.6.19)
     */
    val collectorVersion: String
        get() = withThreadLocal(logDurations = false) { dataCollector.collectorVersion }

    /**
     * The name of the publisher
     */
    val collectorPublisher: String
        get() = "Example Software Co"

    /**
     * The version of this interface (ex. 1.0)
     */
    val interfaceVersion: String
        get() = ExUnoVersion.getVersion()

    /**
     * @suppress
     */
    @Deprecated("Supported Versions infrastructure has been deprecated and will be removed in Ex Uno 7")
    @Throws(ExUnoException::class)
    fun getTargetVersions(): ITargets = withThreadLocal(logDurations = true) {
        if (dataCollector !is IVersionAwareDataCollector) {
            // Reading collectorLabel here nests a second withThreadLocal call. It reuses the
            // thread state that is already set.
            throw ExUnoException(this.collectorLabel + " is not a version aware data collector and does not support the 'getTargetVersions' method.")
        }
        try {
            return@withThreadLocal dataCollector.getTargetVersions(connectionInfo)
        } catch (ex: ExUnoException) {
            // The original exception is kept as the cause of the rethrown ExUnoException.
            val targetExceptionMessage = "Caught an exception while determining target versions: ${ex.message}"
            ExUnoLogger.error(targetExceptionMessage)
            throw ExUnoException(targetExceptionMessage, ex)
        }
    }

    /**
     * Sets the custom logger used while running the data collector
     */
    fun setLogger(logger: ILogger?) {
        this.logger = logger
    }

    /**
     * Sets whether a failure should be diagnosed by testing the connection
     */
    fun setDiagnoseFailure(diagnoseFailure: Boolean) {
        this.diagnoseFailure = diagnoseFailure
    }

    /**
     * Describes the credentials required to connect to the target
     */
    fun describeConnectionInfo(): IConnectionInfoDefinition = withThreadLocal(logDurations = false) { dataCollector.describeConnectionInfo() }

    /**
     * Determines if the provided credentials pass all validations
     */
    fun validateConnectionInfo(): ITestConnectionResult = withThreadLocal(logDurations = false) {
        try {
            ExUnoLogger.debug("Validating Connection Info")
            // Defaults are applied to this new ConnectionInfo rather than to the connectionInfo
            // property, and the collector validates that object.
            val connectionInfoCopy = ConnectionInfo(connectionInfo)

            ExUnoLogger.trace("Ensuring default values are set, if necessary")
            connectionInfoCopy.applyDefaults(dataCollector.describeConnectionInfo())

            // A null validation result throws here. It is caught below and reported as an internal
            // failure instead of being propagated.
            val result = dataCollector.validateConnectionInfo(connectionInfoCopy)!!
            ExUnoLogger.get()?.takeIf { it.isDebugEnabled }?.run { debug("Connection Info Validation Result: $result") }
            return@withThreadLocal result
        } catch (ex: Exception) {
            val message = "Unexpected exception while validating connection info."
            ExUnoLogger.error(message, ex)
            return@withThreadLocal ExUnoTestConnectionResult(ExUnoErrorDefinitions.internal.toTestResult(false, "Failed to complete connection info validation."))
        }

    }

    /**
     * Describes the set of target versions supported by this collector.
     *
     * @suppress
     */
    @Deprecated("Supported Versions infrastructure has been deprecated and will be removed in Ex Uno 7")
    @Throws(ExUnoException::class)
    fun describeSupportedVersions(): ITargets = if (dataCollector is IVersionAwareDataCollector) {
        withThreadLocal(logDurations = false) { dataCollector.describeSupportedVersions() }
    } else {
        // This collectorLabel getter goes through withThreadLocal, unlike the one in
        // describeCollectionResult, which reads the collector directly.
        throw ExUnoException(collectorLabel + " is not a version aware data collector and does not support the 'describeSupportedVersions' method.")
    }

    /**
     * Returns a description of the collector's capabilities.  These are the errors a user may see when a collection runs
     */
    @Throws(ExUnoException::class)
    fun describeCollectionResult(): ICollectionResultDefinition = if (dataCollector is ISelfDescribingDataCollector) {
        withThreadLocal(logDurations = false) { describeCollectionResultInternal() }
    } else {
        throw ExUnoException("${dataCollector.collectorLabel} is not a self describing data collector and does not support the 'describeCollectionResult' method.")
    }

    /**
     * Returns a description of the collector's capabilities.  These are the errors a user may see when a collection runs
     */
    private fun describeCollectionResultInternal(): ICollectionResultDefinition {
        // The else branch is reachable from setupThreadLocal, which builds definitions for every
        // collector, not only self describing ones.
        val resultDefinition = if (dataCollector is ISelfDescribingDataCollector) {
            CollectionResultDefinition(dataCollector.describeCollectionResult())
        } else {
            CollectionResultDefinition()
        }
        // Error definitions are added in this order: ExUno errors, then parameter validation
        // errors, then test connection errors. The last group skips any type that is already
        // present.
        addExUnoErrorDefinitions(resultDefinition)
        addConnectionInfoValidationErrorDefinitions(resultDefinition)
        addTestConnectionResultDefinitions(resultDefinition)

        return resultDefinition
    }

    /**
     * Adds all the ExUno supported error definitions
     */
    private fun addExUnoErrorDefinitions(resultDefinition: CollectionResultDefinition) {
        resultDefinition.withErrorDefinitions(ExUnoErrorDefinitions.getAll())
    }

    /**
     * Converts all connection info parameter definitions into error definitions
     */
    private fun addConnectionInfoValidationErrorDefinitions(resultDefinition: CollectionResultDefinition) {
        val definition = dataCollector.describeConnectionInfo()
        // Each connection parameter contributes its validation error definition.
        definition.parameterDefinitions.forEach { resultDefinition.withErrorDefinition(it.validationErrorDefinition) }
    }

    /**
     * Converts all test connection result definitions to error definitions and adds them to the result definition
     */
    private fun addTestConnectionResultDefinitions(resultDefinition: CollectionResultDefinition) {
        try {
            val connectionResultDefinition = describeTestConnectionResultInternal()
            connectionResultDefinition.resultDefinitions.forEach { testResultDefinition ->
                if (!resultDefinition.hasErrorDefinition(testResultDefinition.type)) {
                    resultDefinition.withErrorDefinition(testResultDefinition.toErrorDefinition())
                }
            }
        } catch (e: ExUnoException) {
            // Only ExUnoException is swallowed here. For a collector that is not self describing,
            // the test connection error definitions are simply left out.
            ExUnoLogger.error("Failed to generate test connection result error definitions.", e)
        }
    }

    /**
     * Converts test result definitions to an error definition
     */
    private fun ITestResultDefinition.toErrorDefinition(): IErrorDefinition = FatalErrorDefinition(type, typeLabel).apply { withCategory(ExUnoErrorCategory.COLLECTION_ISSUES) }

    /**
     * Returns a description of the collector's test connection capabilities.  These are some of the messages a user may see when a collection is tested
     */
    @Deprecated("Please use the describeCollectionResult method to get the list of possible errors.")
    @Throws(ExUnoException::class)
    fun describeTestConnectionResult(): ITestConnectionResultDefinition = withThreadLocal(logDurations = false) { describeTestConnectionResultInternal() }

    /**
     * Returns a description of the collector's test connection capabilities.  These are some of the messages a user may see when a collection is tested
     */
    @Throws(ExUnoException::class)
    private fun describeTestConnectionResultInternal(): ITestConnectionResultDefinition {
        if (dataCollector is ISelfDescribingDataCollector) {
            try {
                return dataCollector.describeTestConnectionResult()
            } catch (e: UnsupportedOperationException) {
                // A self describing collector may leave describeTestConnectionResult unsupported.
                // In that case the definition is built from its collection error definitions.
                return generateTestResultDefinition(dataCollector)
            }
        } else {
            throw ExUnoException("${dataCollector.collectorLabel} is not a self describing data collector and does not support the 'describeTestConnectionResult' method.")
        }
    }

    /**
     * Generates a TestConnectionResultDefinition from a set of errors defined by a CollectionResultDefinition
     */
    private fun generateTestResultDefinition(collector: ISelfDescribingDataCollector): ITestConnectionResultDefinition {
        val definition = TestConnectionResultDefinition()
        collector.describeCollectionResult().errorDefinitions.forEach {
            definition.with(TestResultDefinition(it.type, it.typeLabel).withMetadata(it.metadataMap))
        }
        return definition
    }

    /**
     * Tests the connection to the target with the provided credentials.
     *
     * * Any expected errors from testing the connection to the target should be added to the results so the user can see them
     * * If any unexpected errors occurs while testing the connection to the target, throw an IDM Error
     */
    fun testConnection(): ITestConnectionResult = withThreadLocal(logDurations = true) {
        return@withThreadLocal testConnectionInternal()
    }

    /**
     * Tests the connection to the target with the provided credentials.
     */
    private fun testConnectionInternal(): ITestConnectionResult {
        ExUnoLogger.debug("Testing Connection")
        val connectionInfoCopy = ConnectionInfo(connectionInfo)


        ExUnoLogger.trace("Ensuring default values are set, if necessary")
        connectionInfoCopy.applyDefaults(dataCollector.describeConnectionInfo())

        // Unlike the call in validateConnectionInfo, this call sits outside the try. A null result
        // or an exception from validation leaves testConnection uncaught.
        val parameterValidationResult = dataCollector.validateConnectionInfo(connectionInfoCopy)!!
        if (parameterValidationResult.failed()) {
            ExUnoLogger.get()?.takeIf { it.isErrorEnabled }?.run {
                error("""
                |ConnectionInfo failed parameter validation check.
                |Parameter Validation Check Results:
                |$parameterValidationResult
                |${dataCollector.describeConnectionInfo()}
                """.trimMargin())
            }
            // When parameter validation fails, the connection is never tested, and only the
            // validation results are returned.
            return parameterValidationResult
        }

        // The test results are added to the passed validation results, so the caller sees both
        // sets together.
        val result = ExUnoTestConnectionResult(parameterValidationResult)
        try {
            val testConnectionResult = dataCollector.testConnection(connectionInfoCopy)!!
            ExUnoLogger.get()?.takeIf { it.isDebugEnabled }?.run { debug("Test Connection Result: $testConnectionResult") }
            result.addAllResults(testConnectionResult)
        } catch (ex: FatalExUnoException) {
            ExUnoLogger.get()?.takeIf { it.isFatalEnabled }?.run { fatal("Test connection failed: ${ex.message}", ex) }
            val errorResult = try {
                // The exception's error type is looked up in the thread's definitions. An
                // unregistered type falls back to the generic connection test failure while
                // keeping the exception's message.
                ExUnoDefinition.getErrorDefinition(ex.getErrorType()).toTestResult(false, ex.message)
            } catch (e: DefinitionNotFoundException) { // If the error type isn't defined, report a connection test failure
                ExUnoErrorDefinitions.connectionTestFailure.toTestResult(false, ex.message)
            }
            result.addTestResult(errorResult)
        } catch (t: Throwable) {
            val message = "An unexpected error occurred while testing the connection to the target. This prevented the test from completing."
            ExUnoLogger.fatal(message, t)
            result.addTestResult(ExUnoErrorDefinitions.connectionTestFailure.toTestResult(false, message))
        }

        return result
    }

    /**
     * Collects data/metrics from the target
     *
     * This method should not be implemented unless the ConnectionInfo will allow successful validation.
     *
     * * Any expected errors (like the target is protected and the users credentials don't allow metric collection) are written directly to the error collection
     * * If any unexpected errors occur while collecting data, this should be considered a fatal error
     *   * In a fatal error throw an IDM Error
     *   * In a non fatal error log the failure and return errors and metrics collected
     */
    fun collect(): ICollectionResult = withThreadLocal(logDurations = true) {
        ExUnoLogger.debug("Collecting Data")
        val connectionInfoCopy = ConnectionInfo(connectionInfo)

        ExUnoLogger.trace("Ensuring default values are set, if necessary")
        connectionInfoCopy.applyDefaults(dataCollector.describeConnectionInfo())

        val parameterValidationResult = dataCollector.validateConnectionInfo(connectionInfoCopy)!!
        if (parameterValidationResult.failed()) {
            ExUnoLogger.get()?.takeIf { it.isErrorEnabled }?.run { error("Parameter Validation Check Results:\n$parameterValidationResult") }
            ExUnoLogger.get()?.takeIf { it.isErrorEnabled }?.run { error('\n'+dataCollector.describeConnectionInfo().toString()) }
            // A validation failure always triggers a diagnosis, whatever the diagnoseFailure flag
            // says. If the test connection yields no errors, an internal error is returned so the
            // caller still receives an explanation.
            val diagnosis = diagnoseFailure() ?: ExUnoCollectionResult().apply {
                addErrorsInternal(listOf(ExUnoErrorDefinitions.internal.toError(listOf(ExUnoErrorData("Validate Connection Info failed, but no failures were reported in testConnection."))))) } // Return them something with information
            return@withThreadLocal diagnosis // If we encounter validation errors, don't try to collect
        }

        try {

            return@withThreadLocal runDataCollectorCollect(connectionInfoCopy)

        } catch (ex: FatalExUnoException) {
            ExUnoLogger.get()?.takeIf { it.isFatalEnabled }?.run { fatal("Encountered a fatal error while collecting: ${ex.message}", ex) }
            val errorData = ExUnoErrorData(ex.message, extractStackTrace(ex))
            // The error goes into the thread's error collection and is read back below together
            // with any errors the collector added before it failed.
            ExUnoErrorCollection.addError(ex.getErrorType(), errorData)
        } catch (ex: ExUnoException) {
            ExUnoLogger.get()?.takeIf { it.isFatalEnabled }?.run { fatal("Caught an ExUno exception while collecting: ${ex.message}", ex) }
            val errorData = ExUnoErrorData("An unexpected error occurred during collection.", extractStackTrace(ex))
            ExUnoErrorCollection.addError("unknown", errorData)
        } catch (ex: Throwable) {
            ExUnoLogger.get()?.takeIf { it.isFatalEnabled }?.run { fatal("Caught an unexpected exception while collecting: ${ex.message}", ex) }
            val errorData = ExUnoErrorData("An unexpected error occurred during collection.", extractStackTrace(ex))
            ExUnoErrorCollection.addError("unknown", errorData)
        }

        // Add logged errors but not metrics
        val errorResult = ExUnoCollectionResult().apply { addErrorsInternal(ExUnoErrorCollection.errors) }
        // Diagnosis only runs when the "unknown" error type was recorded, which comes from the
        // ExUnoException and Throwable branches above. If the connection test reports no errors,
        // the collected errors are returned unchanged.
        return@withThreadLocal if (diagnoseFailure && errorResult.hasErrorType("unknown")) {
            diagnoseFailure() ?: errorResult
        } else {
            errorResult
        }
    }

    /**
     * This runs the whole testConnectionInternal path again, including defaults and parameter
     * validation. It returns null when that test produced no errors, so callers can fall back to
     * their own result.
     */
    private fun diagnoseFailure(): ExUnoCollectionResult? {
        ExUnoLogger.error("Diagnosing connection problem")
        val diagnosticResult = ExUnoTestConnectionResult(testConnectionInternal())
        ExUnoLogger.get()?.takeIf { it.isErrorEnabled }?.run { error("Diagnostic Result:\n$diagnosticResult") }
        val diagnosticErrors = diagnosticResult.toErrors()
        return if (diagnosticErrors.isNotEmpty()) {
            ExUnoCollectionResult().apply { addErrorsInternal(diagnosticErrors) }
        } else {
            null
        }
    }

    @Throws(ExUnoException::class)
    private fun runDataCollectorCollect(connectionInfoCopy: ConnectionInfo): ICollectionResult {
        // A null result throws here. It is caught in collect by the Throwable branch and reported
        // as an "unknown" error.
        val collectionResult = dataCollector.collect(connectionInfoCopy)!!

        // Ensure all new errors are added to the results
        var result = collectionResult
        // Errors the collector wrote to the thread's error collection during collect are merged
        // into the result. With no such errors, the collector's own result is returned as is.
        val errors = ExUnoErrorCollection.errors
        if (errors.isNotEmpty()) {
            result = ExUnoCollectionResult(collectionResult).apply { withErrors(errors) }
        }

        ExUnoLogger.get()?.takeIf { it.isDebugEnabled }?.run { debug("Collection Result:\n$result") }
        return result
    }

    private fun extractStackTrace(ex: Throwable): String {
        // The full stack trace is stored as text inside the error data, so it travels with the
        // collection result.
        val stringWriter = StringWriter()
        ex.printStackTrace(PrintWriter(stringWriter))
        return stringWriter.toString()
    }

    /**
     * Executes the block within a try-finally block.
     * * Calls [setupThreadLocal] first within the try block, so what it installed is removed even if it throws.
     * * Calls [unsetThreadLocal] within the finally block.
     *
     * If [logDurations] is true, calls [ExUnoTimer.logDurations] when finishing measurement
     *
     * Returns the value of the block
     */
    private fun <T> withThreadLocal(logDurations: Boolean, block: () -> T): T {
        try {
            setupThreadLocal()
            return block()
        } finally {
            // Durations are logged before unsetThreadLocal, because afterwards the timer may no
            // longer be set on the thread.
            if (logDurations) {
                ExUnoTimer.logDurations()
            }
            unsetThreadLocal()
        }
    }

    /**
     * Sets the error collection, timer, definitions and custom logger from the DataProvider to the current thread for measurements
     */
    private fun setupThreadLocal() {
        // A nested call, such as the collectorLabel getter used inside getTargetVersions, reuses the
        // outer call's state and installs nothing. Otherwise each item is installed only if it is
        // not already set, and its flag records that this provider installed it.
        callDepth.set(callDepth.get() + 1)
        if (callDepth.get() > 1) return
        logger?.let { ExUnoLogger.set(it); shouldUnsetLogger = true }
        if (!ExUnoTimer.isSet()) { ExUnoTimer.set(); shouldUnsetTimer = true }
        if (!ExUnoErrorCollection.isSet()) { ExUnoErrorCollection.set(); shouldUnsetErrorCollection = true }
        // Definitions are built only once per thread. Both calls below run collector code while
        // the logger, timer and error collection set above are already in place.
        if (!ExUnoDefinition.isSet()) {
            // The collection result definition is set first, so the error types it includes are
            // registered before the test connection definition is set.
            ExUnoDefinition.set(describeCollectionResultInternal())
            // A collector that is not self describing throws ExUnoException here. An empty
            // TestConnectionResultDefinition is set in its place so that a definition still
            // exists.
            try { ExUnoDefinition.set(describeTestConnectionResultInternal()) } // If the collector is self describing, we'll override the result
            catch (e: ExUnoException) { ExUnoDefinition.set(TestConnectionResultDefinition()) } // Setup an empty definition to determine if one already exists
            shouldUnsetDefinitions = true
        }
    }

    /**
     * Unsets the error collection, timer, logger and definitions from the current thread
     */
    private fun unsetThreadLocal() {
        // Only the outermost call tears down, and only what setupThreadLocal recorded as installed
        // by this provider; each flag is cleared for the next call. State owned by an outer caller
        // stays on the thread.
        callDepth.set(callDepth.get() - 1)
        if (callDepth.get() > 0) return
        if (shouldUnsetErrorCollection) { ExUnoErrorCollection.unset(); shouldUnsetErrorCollection = false }
        if (shouldUnsetTimer) { ExUnoTimer.unset(); shouldUnsetTimer = false }
        if (shouldUnsetLogger) { ExUnoLogger.unset(); shouldUnsetLogger = false }
        if (shouldUnsetDefinitions) { ExUnoDefinition.unset(); shouldUnsetDefinitions = false }
    }
}
