package com.garterel.ibm.svc

/**
 * Class for describing the tests performed during the test connection step
 */
sealed class TestConnectionTest {
    /**
     * Unique identifier for a given test
     */
    abstract val key : String

    /**
     * Used to provide a more readable value than [key]
     */
    abstract val label : String

    /**
     * Each object's key is the identifier passed to toTestResult, so keys must stay distinct and
     * match what the test connection definition expects.
     */
    object APIExecutable : TestConnectionTest() {
        override val key = "can_run_api_executable"
        override val label = "Can Run API Executable"
    }

    object ParseableResult : TestConnectionTest() {
        override val key = "can_parse_api_executable_output"
        override val label = "Can Parse API Executable Output"
    }

    object PingableHost : TestConnectionTest() {
        override val key = "can_ping_host"
        override val label = "Can Ping Host"
    }

    object RemoteFunctionExecution : TestConnectionTest() {
        override val key = "remote_function_execution"
        override val label = "Remote Function Execution"
    }

    /**
     * Reported only through addOptionalResult, so a failure here never stops or fails the critical
     * chain.
     */
    object IOStatisticsEnabled : TestConnectionTest() {
        override val key = "io_statistics_enabled"
        override val label = "Are IO Statistics Enabled?"
    }
}
