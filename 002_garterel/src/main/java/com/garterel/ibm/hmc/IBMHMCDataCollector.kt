/*
 * Entry point implementing ISelfDescribingDataCollector. It gives the collector's identity strings
 * and passes each operation to objects in this package. The describe methods return shared
 * definitions, except describeConnectionInfo, which builds a new one each call. testConnection
 * goes to IBMHMCTester and collect goes to IBMHMCCollector.
 */
package com.garterel.ibm.hmc

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.IBMHMCTestConnectionResultDefinition

/**
 * IBM HMC Data Collector.
 *
 * In IBM HMC, it is important to monitor memory, CPU, and status of the Power System and Logical Partition
 */
class IBMHMCDataCollector : ISelfDescribingDataCollector {
    override val collectorType: String
        get() = "bm.exuno.ibmhmc"
    override val collectorDescription: String
        get() = "In IBM HMC, it is important to monitor memory, CPU, and status of the Power System and Logical Partition."
    override val collectorLabel: String
        get() = "IBM HMC"
    override val collectorVersion: String
        get() = "2.1.5"
    override val endpointDescription: String
        get() = "IBM HMC is an appliance that manages one or more IBM Power systems."

    override fun describeTestConnectionResult(): ITestConnectionResultDefinition {
        return IBMHMCTestConnectionResultDefinition.definition
    }

    override fun describeCollectionResult(): ICollectionResultDefinition {
        return IBMHMCCollectionResultDefinition.collectionResultDefinition
    }

    override fun describeConnectionInfo(): IConnectionInfoDefinition {
        return IBMHMCConnectionInfoDefinition.getConnectionInfoDefinition()
    }

    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult {
        // Validation uses a newly built connection definition, so its rules always match what
        // describeConnectionInfo reports.
        return describeConnectionInfo().validate(connectionInfo)
    }

    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
        // Connection tests are handled entirely by IBMHMCTester.
        return IBMHMCTester.testConnection(connectionInfo)
    }

    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
        // Collection runs the crawl and processing pipeline in IBMHMCCollector for the given
        // connection.
        return IBMHMCCollector.collect(connectionInfo)
    }

}
