/*
 * Gathers storage resources over a secure shell client into one collection result, then links them
 * and computes aggregates. Pools, snapshots, nodes, virtual disks and the cluster are collected in
 * that order, each step timed under its own label. The result is rejected if it holds no
 * resources. Otherwise relationships are processed before aggregate metrics, and both steps work
 * on the same result object.
 */
package com.garterel.ibm.svc

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.collection.AggregateMetricProcessor
import com.garterel.ibm.svc.collection.ClusterCollection
import com.garterel.ibm.svc.collection.NodeCollection
import com.garterel.ibm.svc.collection.PoolCollection
import com.garterel.ibm.svc.collection.RelationshipProcessor
import com.garterel.ibm.svc.collection.SnapshotCollection
import com.garterel.ibm.svc.collection.VirtualDiskCollection
import com.garterel.ibm.svc.definition.ResourceType

class Collector(
    private val connectionInfo: ConnectionInfo,
    private val secureShellClient: ISecureShellClient
) {
    fun collect(): ICollectionResult {
        // Each timed block adds that step's resources to the shared result built here.
        val result = ExUnoCollectionResult().apply {
            time("Collecting ${ResourceType.StoragePool.labelPlural}") {
                addResources(PoolCollection.collect(secureShellClient, connectionInfo))
            }
            time("Collecting ${ResourceType.Snapshot.labelPlural}") {
                addResources(SnapshotCollection.collect(secureShellClient))
            }
            time("Collecting ${ResourceType.Node.labelPlural}") {
                addResources(NodeCollection.collect(secureShellClient))
            }
            time("Collecting ${ResourceType.VirtualDisk.labelPlural}") {
                addResources(VirtualDiskCollection.collect(secureShellClient, connectionInfo))
            }
            time("Collecting ${ResourceType.Cluster.labelSingular}") {
                // Unlike the other steps, cluster collection is an instance built with the
                // connection info.
                addResources(ClusterCollection(connectionInfo).collect(secureShellClient))
            }
        }

        // Throws when all five steps together add nothing, so the later steps never run on an
        // empty result.
        if (result.resources.isEmpty()) throw ExUnoException("Unable to collect resources.")

        RelationshipProcessor.processRelationships(result)

        time("Calculating aggregate metrics") {
            AggregateMetricProcessor.process(result)
        }

        return result
    }
}
