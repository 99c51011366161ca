/*
 * Links already collected resources into parent-child relationships inside one timed block.
 * Cluster links go from the first cluster to every node and storage pool. Pool-to-disk,
 * pool-to-snapshot and disk-to-snapshot links are made by matching a numeric id metric on the
 * child against the parent's own id metric. Every pass reads resources by type from the same
 * result and appends relationships to it. Each relationship is built by the shared collection
 * result definition.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.ibm.svc.IBMSVCDataCollector
import com.garterel.ibm.svc.time
import com.garterel.ibm.svc.definition.ResourceType
import com.garterel.ibm.svc.definition.resources.PoolMetricTypes
import com.garterel.ibm.svc.definition.resources.VirtualDiskMetricTypes

object RelationshipProcessor {

    fun processRelationships(resources: ExUnoCollectionResult) {
        time("Process relationships") {
            // Cluster
            resourcesToClusterRelationships(resources, ResourceType.Node, ResourceType.StoragePool)

            // Pools
            poolToVirtualDisk(resources)
            // Snapshots can get two parents, a pool and a virtual disk, because both passes run
            // over the same snapshot list.
            poolToSnapshot(resources)

            // Virtual Disk
            virtualDiskToSnapshot(resources)
        }
    }

    /**
     * For the parent side the metric is the parent's own id; for the child side it is the metric
     * holding that parent's id.
     */
    data class ResourcesWithParentMetricType(val resources: Collection<IResource>,
                                             val parentMetricType: String)

    private fun resourcesToClusterRelationships(resources: ExUnoCollectionResult, vararg resourceTypes: ResourceType) {
        /**
         * Only the first cluster is used, and with no cluster no cluster links are added at all.
         */
        val cluster = resources.getResourcesOfType(ResourceType.Cluster.type).firstOrNull() ?: return

        resourceTypes.forEach { resourceType ->
            addAllToParent(resources, cluster, resources.getResourcesOfType(resourceType.type))
        }
    }

    private fun poolToVirtualDisk(resources: ExUnoCollectionResult) {
        val pools = resources.getResourcesOfType(ResourceType.StoragePool.type)
        val virtualDisks = resources.getResourcesOfType(ResourceType.VirtualDisk.type)

        addParentChildById(resources, ResourcesWithParentMetricType(pools, PoolMetricTypes.id.name),
                ResourcesWithParentMetricType(virtualDisks, VirtualDiskMetricTypes.parent_pool_id.name))
    }

    private fun poolToSnapshot(resources: ExUnoCollectionResult) {
        val pools = resources.getResourcesOfType(ResourceType.StoragePool.type)
        val snapshots = resources.getResourcesOfType(ResourceType.Snapshot.type)
        // The snapshot side names its metric by the literal "pool_id" rather than a metric type.
        addParentChildById(resources, ResourcesWithParentMetricType(pools, PoolMetricTypes.id.name),
                ResourcesWithParentMetricType(snapshots, "pool_id"))
    }

    private fun virtualDiskToSnapshot(resources: ExUnoCollectionResult) {
        val virtualDisks = resources.getResourcesOfType(ResourceType.VirtualDisk.type)
        val snapshots = resources.getResourcesOfType(ResourceType.Snapshot.type)
        addParentChildById(resources, ResourcesWithParentMetricType(virtualDisks, VirtualDiskMetricTypes.id.name),
                ResourcesWithParentMetricType(snapshots, "virtual_disk_id"))
    }

    private fun addAllToParent(resources: ExUnoCollectionResult, parent: IResource, children: Collection<IResource>) {
        for (child in children) {
            val relationship = IBMSVCDataCollector.SVC_COLLECTION_RESULT_DEFINITION.toRelationship(parent, child)
            resources.addRelationship(relationship)
        }
    }

    private fun addParentChildById(resources: ExUnoCollectionResult, parentResourcesType: ResourcesWithParentMetricType,
                                   childResourcesType: ResourcesWithParentMetricType) {
        // The parent list is scanned once per child, so the cost grows as children times parents.
        childResourcesType.resources.forEach { childResource ->
            val parentId = childResource.getMetricNumberValue(childResourcesType.parentMetricType)
            // If two parents carry the same id, only the first in the collection gets the child.
            val parentResource = parentResourcesType.resources.firstOrNull {
                it.getMetricNumberValue(parentResourcesType.parentMetricType) == parentId
            }
            // A child with no matching parent is skipped without error.
            parentResource?.apply {
                val relationship = IBMSVCDataCollector.SVC_COLLECTION_RESULT_DEFINITION.toRelationship(parentResource, childResource)
                resources.addRelationship(relationship)
            }
        }
    }
}
