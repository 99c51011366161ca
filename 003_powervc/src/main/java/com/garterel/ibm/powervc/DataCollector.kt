/*
 * Exposes the PowerVC collector to the framework through fixed descriptive properties and three
 * definitions that describe its connection info, test result and collection result. Its validate,
 * test and collect operations forward to runTestConnection and runCollect.
 */
package com.garterel.ibm.powervc

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.ibm.powervc.definitions.COLLECTION_DEFINITION
import com.garterel.vertxuno.Fips140

/**
 * Entry point the framework calls; connection testing is delegated to the ConnectionInfo
 * extension runTestConnection and collection to runCollect.
 */
class DataCollector : ISelfDescribingDataCollector {
    // Collector Information
    override val collectorType: String get() = "bm.exuno.ibmpowervc"
    override val collectorDescription: String get() = "In IBM PowerVC, it is important to monitor memory, CPU, and status on the Power Systems and Virtual Machines."
    override val collectorLabel: String get() = "IBM PowerVC"
    override val collectorVersion: String get() = "4.0.0"
    override val endpointDescription: String get() = "IBM PowerVC is an appliance that manages IBM Power virtual environments."

    // Collection Information
    override fun describeTestConnectionResult(): ITestConnectionResultDefinition = TEST_CONNECTION_DEFINITION
    /**
     * COLLECTION_DEFINITION comes from the definitions package and is returned unchanged on every
     * call.
     */
    override fun describeCollectionResult(): ICollectionResultDefinition = COLLECTION_DEFINITION
    override fun describeConnectionInfo(): IConnectionInfoDefinition = CONNECTION_INFO_DEFINITION

    /**
     * Starts from the connection-info definition's own validation of the supplied fields, then
     * appends the result of the FIPS 140 check, so both outcomes are reported together in one
     * result.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult {
        val testResults = ExUnoTestConnectionResult(describeConnectionInfo().validate(connectionInfo))
        testResults.addTestResult(Fips140.validateConnectionInfo(connectionInfo))

        return testResults
    }

    /**
     * runTestConnection builds its result from TEST_CONNECTION_DEFINITION, the same definition
     * that describeTestConnectionResult returns, so the reported result type matches the declared
     * one.
     */
    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
        return connectionInfo.runTestConnection()
    }

    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
        return runCollect(connectionInfo)
    }
}
