/*
 * Plugs the IBM SVC collector into the ExUno framework. It reports fixed identity strings and
 * hands out three lazily built definitions: connection info, test connection results and
 * collection result. Validation only checks a ConnectionInfo against the connection definition and
 * opens no connection. Testing and collection each open a fresh SecureShellClient, pass it to
 * Tester or Collector, and close it through use when the call returns or throws, so calls never
 * share an SSH session.
 */
package com.garterel.ibm.svc

import com.garterel.exuno.ISelfDescribingDataCollector
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ITestConnectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.ibm.svc.client.SecureShellClient
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.SVCCollectionResultDefinition
import com.garterel.ibm.svc.definition.resources.CLUSTER_DEFINITION
import com.garterel.ibm.svc.definition.resources.NODE_DEFINITION
import com.garterel.ibm.svc.definition.resources.POOL_DEFINITION
import com.garterel.ibm.svc.definition.resources.SNAPSHOT_DEFINITION
import com.garterel.ibm.svc.definition.resources.VIRTUAL_DISK_DEFINITION
import com.garterel.utilities.kaping.KaPing

class IBMSVCDataCollector : ISelfDescribingDataCollector {

    override fun describeCollectionResult(): ICollectionResultDefinition = SVC_COLLECTION_RESULT_DEFINITION

    override fun describeTestConnectionResult(): ITestConnectionResultDefinition = TEST_CONNECTION_DEFINITION

    override fun describeConnectionInfo(): IConnectionInfoDefinition = CONNECTION_INFO_DEFINITION

    override val collectorLabel: String get() = "IBM SVC"

    /**
     * Identifier the framework receives to tell this collector type apart, separate from the
     * human-readable label above.
     */
    override val collectorType: String get() = "bm.exuno.ibmsvc"

    override val collectorVersion: String get() = "2.2.7"

    override val endpointDescription: String get() = "IBM SVC is IBM's enterprise storage to support large scale workloads."

    override val collectorDescription: String get() = "For IBM SVC, disk capacities, IOps, and memory are important to " +
            "monitor to determine if there are bottlenecks in the system."

    /**
     * Only checks the supplied values against CONNECTION_INFO_DEFINITION. Bad hosts or credentials
     * are found by testConnection, not here.
     */
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo): ITestConnectionResult =
            describeConnectionInfo().validate(connectionInfo)

    /**
     * Every test gets its own KaPing instance along with its own SSH client.
     */
    override fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult =
            SecureShellClient(connectionInfo).use { sshClient -> Tester(connectionInfo, sshClient, KaPing()).testConnection() }

    /**
     * The client is closed by use after collect returns, so Collector must finish all SSH work
     * inside this call.
     */
    override fun collect(connectionInfo: ConnectionInfo): ICollectionResult =
            SecureShellClient(connectionInfo).use { sshClient -> Collector(connectionInfo, sshClient).collect() }

    companion object {
        /**
         * Built once on first read and internal, so code in this module shares one instance. It
         * registers five resource definitions and five relationships between ResourceType strings.
         * Snapshot is related to both StoragePool and VirtualDisk, while Node is related only to
         * Cluster.
         */
        internal val SVC_COLLECTION_RESULT_DEFINITION: SVCCollectionResultDefinition by lazy {
            SVCCollectionResultDefinition()
                    .withResourceDefinitions(
                            NODE_DEFINITION,
                            POOL_DEFINITION,
                            SNAPSHOT_DEFINITION,
                            VIRTUAL_DISK_DEFINITION,
                            CLUSTER_DEFINITION
                    )
                    .withRelationshipDefinitions(
                            RelationshipDefinition(ResourceType.Cluster.type, ResourceType.Node.type),
                            RelationshipDefinition(ResourceType.Cluster.type, ResourceType.StoragePool.type),
                            RelationshipDefinition(ResourceType.StoragePool.type, ResourceType.VirtualDisk.type),
                            RelationshipDefinition(ResourceType.StoragePool.type, ResourceType.Snapshot.type),
                            RelationshipDefinition(ResourceType.VirtualDisk.type, ResourceType.Snapshot.type)
                    )
        }
    }
}
