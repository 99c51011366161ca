package com.garterel.vertxuno

import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ITestResult
import java.security.Security

/**
 * FIPS 140 mode: a connection-info switch and its check that the Java runtime has a FIPS 140
 * security provider to run TLS with.
 */
object Fips140 {
    /**
     * The group definition and the check share this key and value, so they must stay in step.
     */
    private const val MODE = "fips_140_mode"
    private const val ENABLED = "Enabled"

    val CONNECTION_INFO_GROUP_DEFINITION: GroupDefinition = GroupDefinition("fips_140", "FIPS 140").apply {
        asAdvanced()
        with(EnumParameterDefinition(MODE, "FIPS 140 Mode").apply {
            withValidValue("Disabled", "Disabled")
            withValidValue(ENABLED, ENABLED, "Connects only if the Java runtime has a FIPS 140 security provider.")
            // Because the default is Disabled, connection info without this key passes the check.
            asOptionalWithDefault("Disabled")
            withDescription("Whether connections must use a FIPS 140 security provider.")
        })
    }

    private val TEST_RESULT_DEFINITION = TestResultDefinition("fips_140", "FIPS 140")

    /**
     * Passes when FIPS 140 mode is off, or on and a FIPS security provider is installed.
     */
    fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestResult =
        if (connectionInfo[MODE] != ENABLED || Security.getProviders().any { it.name.contains("FIPS", ignoreCase = true) })
            /**
             * Any installed provider whose name contains "FIPS", in any case, counts; nothing else
             * about the provider is checked.
             */
            TEST_RESULT_DEFINITION.toTestResult(true)
        else
            TEST_RESULT_DEFINITION.toTestResult(false, "FIPS 140 mode is enabled, but the Java runtime has no FIPS 140 security provider.")
}
