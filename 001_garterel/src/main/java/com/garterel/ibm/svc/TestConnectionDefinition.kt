/*
 * Declares, once on first access, the five checks a connection test reports: pingable host, remote
 * function execution, API executable, parseable result and I/O statistics enabled. Each
 * TestResultDefinition takes its key and label from the matching TestConnectionTest entry, so
 * editing that entry changes this definition too. IBMSVCDataCollector returns this object from
 * describeTestConnectionResult.
 */
package com.garterel.ibm.svc

import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition

val TEST_CONNECTION_DEFINITION: TestConnectionResultDefinition by lazy {
    TestConnectionResultDefinition()
            .withTestResult(TestResultDefinition(
                    TestConnectionTest.PingableHost.key,
                    TestConnectionTest.PingableHost.label
            ))
            .withTestResult(TestResultDefinition(
                    TestConnectionTest.RemoteFunctionExecution.key,
                    TestConnectionTest.RemoteFunctionExecution.label
            ))
            .withTestResult(TestResultDefinition(
                    TestConnectionTest.APIExecutable.key,
                    TestConnectionTest.APIExecutable.label
            ))
            .withTestResult(TestResultDefinition(
                    TestConnectionTest.ParseableResult.key,
                    TestConnectionTest.ParseableResult.label
            ))
            .withTestResult(TestResultDefinition(
                    TestConnectionTest.IOStatisticsEnabled.key,
                    TestConnectionTest.IOStatisticsEnabled.label
            ))
}
