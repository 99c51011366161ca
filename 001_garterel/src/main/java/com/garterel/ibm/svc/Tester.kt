package com.garterel.ibm.svc

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ExUnoTestResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.ibm.svc.client.ExecutionResult
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.definition.resources.Cluster
import com.garterel.utilities.kaping.IKaPing
import com.garterel.utilities.kaping.types.PingResultState
import com.jcraft.jsch.JSchException

import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Class for testing the remote connection.
 */
internal class Tester(
    private val connectionInfo: ConnectionInfo,
    private val secureShellClient: ISecureShellClient,
    private val kaPing: IKaPing
) {
    /**
     * Runs the set of tests to confirm the remote system can be monitored
     */
    fun testConnection() : ITestConnectionResult {
        // Tests run in a fixed order and each critical test returns early on failure, so later
        // results are absent rather than failed when an earlier step fails.
        val testConnectionResult = ExUnoTestConnectionResult()

        //If we cannot connect, stop trying to execute the rest of the tests
        pingableHostTest(connectionInfo, kaPing).also {
            testConnectionResult.addCriticalResult(it)

            if (it.failed()) {
                return testConnectionResult
            }
        }

        runCommandOnRemoteSystem(secureShellClient).also {
            testConnectionResult.addCriticalResult(it)

            if (it.failed()) {
                return testConnectionResult
            }
        }

        // The raw ExecutionResult is returned alongside the test result so the parse step can
        // reuse stdout without running the command a second time.
        val (apiTestResult, apiExecutionResult) = runAPICommandOnRemoteSystem(secureShellClient)
        testConnectionResult.addCriticalResult(apiTestResult)

        if (apiTestResult.failed()) {
            //If we couldn't run the API executable, there's no point trying to parse what it would return
            return testConnectionResult
        }

        // A passing API test still returns here for any non-Result outcome; this when also
        // smart-casts apiExecutionResult to ExecutionResult.Result for the parse call below.
        when(apiExecutionResult) {
            is ExecutionResult.NonZeroExitCode,
            is ExecutionResult.StandardError,
            is ExecutionResult.ThrownException -> {
                //There's no point trying to parse the API executable result in these conditions
                return testConnectionResult
            }
            is ExecutionResult.Result -> {}
        }

        parseSuccessfulAPIExecutableResult(apiExecutionResult).also {
            testConnectionResult.addCriticalResult(it)

            if (it.failed()) {
                return testConnectionResult
            }
        }

        // Null means the IO statistics command itself did not succeed, and in that case no
        // optional result is recorded at all.
        checkForIOStatistics(secureShellClient)?.also {
            testConnectionResult.addOptionalResult(it)
        }

        return testConnectionResult
    }

    companion object {
        /** Simple command used to verify functionality on remote target. **/
        internal val SIMPLE_COMMAND = Command.TestConnection

        /** Executable name for executable to confirm on remote target. **/
        internal val TARGET_EXECUTABLE = Command.SystemIp

        /**
         * Not referenced by any test in this class.
         */
        internal val VERSION_EXECUTABLE = Command.System

        internal val IO_STATISTICS_EXECUTABLE = Command.IOStatisticsDump

        /**
         * Carries the ping utility's exception as cause so the failure result keeps the underlying
         * reason while showing a friendlier message.
         */
        class PingFailureException(override val message: String, override val cause: Throwable?) : Exception(message)

        /**
         * Runs a single ping command to test the conditions of pinging a host with test connection
         *
         * @param connectionInfo the connection info used to extract connection information for the test connection step
         * @param kaPing ping utility to use to test the connection
         */
        private fun pingableHostTest(connectionInfo: ConnectionInfo, kaPing: IKaPing) : ExUnoTestResult =
            try {
                pingHost(connectionInfo, kaPing)
                TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.PingableHost.key, true)
            } catch (e: Throwable) {
                // Only the four ping-related exceptions become a failed test result; anything else
                // propagates out of testConnection unchanged.
                when(e) {
                    is ConnectException,
                    is UnknownHostException,
                    is TimeoutException,
                    is PingFailureException -> {
                        TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.PingableHost.key, e)
                    }
                    else -> throw e
                }
            }

        /**
         * Attempts to ping a host
         *
         * @param connectionInfo the connection info used to extract connection information for the test connection step
         * @param kaPing ping utility to use to test the connection
         *
         * @throws ConnectException if connection fails
         * @throws UnknownHostException if given host is not reachable
         * @throws TimeoutException if the host is not active
         * @throws PingFailureException if the ping utility returns a state that is not timeout, but indicates the ping still failed
         */
        @Throws(ConnectException::class, UnknownHostException::class, TimeoutException::class, PingFailureException::class)
        private fun pingHost(connectionInfo: ConnectionInfo, kaPing: IKaPing) {
            val hostErrorMessage = "Please verify the Host and Port are correct."
            val hostname = connectionInfo["host"]
            val port = connectionInfo.getInteger("port")

            // connection_timeout is read in seconds and converted, e.g. 30 becomes 30000 ms. Only
            // the first ping result is checked.
            val pingResult = kaPing.onHost(hostname)
                .withTimeoutInMilliseconds(connectionInfo.getInteger("connection_timeout") * 1000)
                .onPort(port)
                .retrieve()
                .first()

            // Order matters: exception types are checked before state, so a refused connection
            // reports ConnectException even if its state is also FAILURE. A result matching no
            // branch, such as a success, returns without throwing.
            when {
                pingResult.exception is ConnectException -> {
                    throw ConnectException(pingResult.exception.message)
                }
                // The original exception message is replaced with the host and port hint.
                pingResult.exception is UnknownHostException -> {
                    throw UnknownHostException(hostErrorMessage)
                }
                pingResult.state == PingResultState.TIMEOUT -> {
                    throw TimeoutException("Connection timed out. $hostErrorMessage")
                }
                pingResult.state == PingResultState.FAILURE -> {
                    throw PingFailureException("Connection Refused. $hostErrorMessage", pingResult.exception)
                }
            }
        }

        /**
         * Runs the command [SIMPLE_COMMAND] on the remote system and determines if the test would be successful.
         *
         * @param secureShellClient The [ISecureShellClient] to run the command against.
         * @return A new [ExUnoTestResult] representation of the result of the test.
         */
        private fun runCommandOnRemoteSystem(secureShellClient: ISecureShellClient) : ExUnoTestResult {
            val result = secureShellClient.runCommand(SIMPLE_COMMAND)

            ExUnoLogger.debug("Result of [$SIMPLE_COMMAND]: $result")

            // Any ExecutionResult other than Result, including stderr output with a zero exit
            // code, counts as a failed remote execution.
            return TestConnectionTest.RemoteFunctionExecution.processExecutionResult(result)
        }

        /**
         * Extension on TestConnectionTest so the receiver's key labels the result; the same
         * mapping serves both the simple command and the API executable.
         */
        private fun TestConnectionTest.processExecutionResult(executionResult: ExecutionResult) : ExUnoTestResult =
            when(executionResult) {
                is ExecutionResult.NonZeroExitCode -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(
                        key,
                        false,
                        "A non-zero exit code of ${executionResult.exitCode} was returned when executing the command: ${executionResult.commandString}"
                    )
                }

                is ExecutionResult.Result -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(key, true)
                }

                is ExecutionResult.StandardError -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(
                        key,
                        false,
                        "Standard error was not empty when executing the command [${executionResult.commandString}]. Standard error:${System.lineSeparator()}${executionResult.stdErr}"
                    )
                }

                is ExecutionResult.ThrownException -> {
                    // Known jsch failures are rewritten into user-facing guidance before being
                    // attached to the result.
                    TEST_CONNECTION_DEFINITION.toTestResult(
                        key,
                        executionResult.knownException.processKnownException()
                    )
                }
            }

        /**
         * Allows for a cleaner message from certain exceptions.
         *
         * @receiver The [Throwable] as given from jsch during a failure. Most likely, this is a [JSchException].
         * @return A [Throwable] with a modified `message` field. The same [Exception] will be returned if no known issues were found.
         */
        private fun Throwable.processKnownException() : Throwable {
            return when(this) {
                is JSchException -> {
                    this.processJSchException()
                }
                //We don't have any other known remote issues right now
                else -> this
            }
        }

        /**
         * Returns the original exception when the message is null or unrecognised; only matched
         * messages produce a new JSchException, which drops the original cause and stack.
         */
        private fun JSchException.processJSchException() : Throwable {
            val newMessage = when {
                this.message == null -> {
                    return this
                }
                // Matched by substring, so a message containing both phrases gets the host key
                // guidance.
                this.message!!.contains("reject HostKey") -> {
                    "Please verify the host and key algorithm are added to the system's known_hosts SSH file."
                }
                this.message!!.contains("Auth fail") -> {
                    "Please verify the Username and Password are correct."
                }
                else -> {
                    return this
                }
            }

            return JSchException(newMessage)
        }

        /**
         * Runs the given command [TARGET_EXECUTABLE] on the remote system and determines if the test would be successful.
         *
         * @return A new [ExUnoTestResult] representation of the result of the test and the [ExecutionResult] of the command that was run.
         *
         * @see ExecutionResult
         */
        private fun runAPICommandOnRemoteSystem(secureShellClient: ISecureShellClient) : Pair<ExUnoTestResult, ExecutionResult> {
            val result = secureShellClient.runCommand(TARGET_EXECUTABLE)

            return Pair(TestConnectionTest.APIExecutable.processExecutionResult(result), result)
        }

        /**
         * Parses the successful [ExecutionResult] string and confirms the data was converted to a non-empty table
         *
         * @param result The [ExecutionResult.Result] to test
         * @return The [ExUnoTestResult] representation of this test
         */
        private fun parseSuccessfulAPIExecutableResult(result: ExecutionResult.Result) : ExUnoTestResult {
            return when {
                // Blank output is checked first so asTable is only called on non-blank text; both
                // failure cases report the ParseableResult key.
                result.stdOut.isBlank() -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(
                        TestConnectionTest.ParseableResult.key,
                        false,
                        "Standard output from the execution of command [${result.commandString} was blank"
                    )
                }

                result.asTable().isEmpty() -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(
                        TestConnectionTest.ParseableResult.key,
                        false,
                        "Standard output from the execution of command [${result.commandString} was converted into an empty table"
                    )
                }

                else -> {
                    TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.ParseableResult.key, true)
                }
            }
        }

        private fun checkForIOStatistics(secureShellClient: ISecureShellClient) : ExUnoTestResult? {
            val dumpsResult = secureShellClient.runCommand(IO_STATISTICS_EXECUTABLE)

            when (dumpsResult) {
                is ExecutionResult.Result -> { }
                is ExecutionResult.NonZeroExitCode,
                is ExecutionResult.StandardError,
                is ExecutionResult.ThrownException -> {
                    return null
                }
            }

            // An empty list of file paths means the command succeeded but no statistics files
            // exist, which is reported as a failed optional result rather than null.
            val filePaths = IO_STATISTICS_EXECUTABLE.parse(dumpsResult.commandString, dumpsResult.stdOut)
            return if (filePaths.isEmpty()) {
                TEST_CONNECTION_DEFINITION.toTestResult(
                    TestConnectionTest.IOStatisticsEnabled.key,
                    false,
                    "No IO statistics files exist on the remote target. ${Cluster.IO_STATISTICS_DISABLED_RECOMMENDATION}"
                )
            } else {
                TEST_CONNECTION_DEFINITION.toTestResult(TestConnectionTest.IOStatisticsEnabled.key, true)
            }
        }
    }
}
