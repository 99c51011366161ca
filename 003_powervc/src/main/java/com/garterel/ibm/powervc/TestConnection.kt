/*
 * Checks that a PowerVC endpoint is reachable and that the credentials work by running a short
 * request chain inside a Vert.x session. It reports the outcome as the single connect_to_host test
 * result. Failures are logged, and their messages are turned into hints for the user.
 */
package com.garterel.ibm.powervc

import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.result.ITestResult
import com.garterel.ibm.powervc.http.Client
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.vertxuno.Session

private const val BASIC_TEST_TYPE = "connect_to_host"
private const val BASIC_TEST_LABEL = "Connect to Host"

/**
 * Declares one test result type, connect_to_host. Both mapping helpers look the type up here, so
 * the type passed to them must match it.
 */
val TEST_CONNECTION_DEFINITION: ITestConnectionResultDefinition = TestConnectionResultDefinition().apply {
    with(TestResultDefinition(BASIC_TEST_TYPE, BASIC_TEST_LABEL))
}

/**
 * Runs version, login, storage listing and logout in order; any failure in the chain lands in the
 * catch and is recorded as one failed critical result. A failed storage listing is still followed
 * by logout, so the token is revoked.
 */
fun ConnectionInfo.runTestConnection(): ITestConnectionResult {
    val results: ExUnoTestConnectionResult = ExUnoTestConnectionResult()

    try {
        Session().use { session ->
            val collector = session.run { vertx ->

                Client(vertx, this@runTestConnection).let { client ->
                    RawDataCollector().let { rawDataCollector ->
                        val login = client.getVersion()
                                .compose { client.login(rawDataCollector) }
                        // The two-argument compose sends success to logout and any earlier failure
                        // to logoutAfterFailure, which also receives the login future and the
                        // cause.
                        login.compose { serviceCatalog -> client.getStorageControllers(serviceCatalog.storageUrl, serviceCatalog, rawDataCollector) }
                                .compose({ client.logout(rawDataCollector) }, { client.logoutAfterFailure(login, it, rawDataCollector) })
                    }
                }
            }
        }

        // Set the results as a success
        results.addCriticalResult(mapToTestResult(BASIC_TEST_TYPE, "Success"))

    } catch (any: Throwable) {
        // Record a failed test result carrying the exception information
        results.addCriticalResult(mapToFailedTestResult(BASIC_TEST_TYPE, any))
    }

    return results
}

private fun mapToTestResult(type: String, data: String): ITestResult {
    val resultDefinition = TEST_CONNECTION_DEFINITION.getResultDefinition(type)
    return resultDefinition.toTestResult(data.isNotEmpty())
}

private fun mapToFailedTestResult(type: String, cause: Throwable): ITestResult {
    ExUnoLogger.error("Test connection failed", cause);

    // The failure message comes from getExceptionMessage, so the user sees a hint instead of the
    // raw exception text whenever a known phrase matches.
    return TEST_CONNECTION_DEFINITION.getResultDefinition(type).toTestResult(false, getExceptionMessage(cause))
}

private fun getExceptionMessage(e: Throwable): String {
    return e.message?.let {
        // Checks run in order as case-sensitive substring matches, and the first hit wins. A
        // message such as "Connection refused" maps to the Host hint, and unmatched messages pass
        // through unchanged. A null message gives "Unknown error occurred."
        when {
            it.contains("unauthorized") -> "Please verify the Username and Password are correct."
            it.contains("refused") -> "Connection Refused. Please verify the Host is correct."
            it.contains("not found") -> "404 not found. Check that the Host and/or API version are correct."
            it.contains("forbidden") -> "Please verify user permissions."
            it.contains("Failed to establish an SSL connection") -> "Failed to establish an SSL connection. Please verify the SSL Configuration is correct."
            it.contains("No route to host") -> "No Route to Host. Please verify the Host is correct."
            else -> it

        }
    } ?: "Unknown error occurred."
}
