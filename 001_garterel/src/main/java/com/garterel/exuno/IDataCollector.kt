package com.garterel.exuno

import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.exuno.supportedversion.ITargets

/**
 * A collector: what the host loads, by its class, and runs through a DataProvider.
 */
interface IDataCollector {
    /**
     * The collector identity and description strings, as the host reads them.
     */
    val collectorType: String
    val collectorLabel: String
    val collectorDescription: String
    val collectorVersion: String
    val endpointDescription: String

    fun describeConnectionInfo(): IConnectionInfoDefinition
    fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult
    fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult
    /**
     * Runs one collection against the target that the connection info describes.
     */
    fun collect(connectionInfo: ConnectionInfo): ICollectionResult
}

/**
 * A collector that describes the resources and errors its collection returns and the tests its
 * connection test runs.
 */
interface ISelfDescribingDataCollector : IDataCollector {
    fun describeCollectionResult(): ICollectionResultDefinition

    /** May throw UnsupportedOperationException; the tests are then built from the error definitions. */
    fun describeTestConnectionResult(): ITestConnectionResultDefinition
}

/**
 * A collector that can report the target versions it supports and, from connection info, the
 * versions of the target it reaches.
 */
interface IVersionAwareDataCollector : IDataCollector {
    fun getTargetVersions(connectionInfo: ConnectionInfo): ITargets
    fun describeSupportedVersions(): ITargets
}
