/*
 * Declares the resource types this module knows, the subset it collects, and the type-to-type
 * relationships that link them. resourcesToCollect narrows the collected subset using per-type
 * flags read from the connection settings, then expands any definition that is built from other
 * types into those types. The collected subset and the relationship set are combined into one
 * CollectionResultDefinition, built once when the object is first accessed. Power system is the
 * only type the connection settings cannot switch off.
 */
package com.garterel.ibm.hmc.definitions

import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.hmc.CollectionOptions
import com.garterel.ibm.hmc.definitions.resources.FiberChannelAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.FiberChannelPortDefinition
import com.garterel.ibm.hmc.definitions.resources.GenericAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.GenericPhysicalAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.GenericVirtualAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition
import com.garterel.ibm.hmc.definitions.resources.LogicalPartitionDefinition
import com.garterel.ibm.hmc.definitions.resources.NetworkAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedMemoryPoolDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedProcessorPoolDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedStoragePoolDefinition
import com.garterel.ibm.hmc.definitions.resources.SingleRootIoVirtualizationLogicalPortDefinition
import com.garterel.ibm.hmc.definitions.resources.StorageAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.VirtualEthernetAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.VirtualIoServerDefinition

object IBMHMCCollectionResultDefinition {

    /**
     * Holds all 16 known resource definitions. The 11 in collectedResourceDefinitions all appear
     * here, along with five the collected set leaves out: fiber channel adapter, generic, generic
     * physical, generic virtual and shared adapter.
     */
    val resourceDefinitions: Set<IBMHMCResourceDefinition> = setOf(
            FiberChannelAdapterDefinition.definition,
            FiberChannelPortDefinition.definition,
            GenericAdapterDefinition.definition,
            GenericPhysicalAdapterDefinition.definition,
            GenericVirtualAdapterDefinition.definition,
            LogicalPartitionDefinition.definition,
            PowerSystemDefinition.definition,
            SharedAdapterDefinition.definition,
            SharedMemoryPoolDefinition.definition,
            SharedProcessorPoolDefinition.definition,
            SharedStoragePoolDefinition.definition,
            SingleRootIoVirtualizationLogicalPortDefinition.definition,
            VirtualEthernetAdapterDefinition.definition,
            VirtualIoServerDefinition.definition,
            StorageAdapterDefinition.definition,
            NetworkAdapterDefinition.definition
    )

    /**
     * This set is the source for both resourcesToCollect and collectionResultDefinition. Because
     * setOf keeps insertion order, this order also fixes the order of the list that
     * resourcesToCollect returns. Every type named in relationshipDefinitions is in this set.
     */
    val collectedResourceDefinitions: Set<IBMHMCResourceDefinition> = setOf(
            FiberChannelPortDefinition.definition,
            StorageAdapterDefinition.definition,
            NetworkAdapterDefinition.definition,
            LogicalPartitionDefinition.definition,
            PowerSystemDefinition.definition,
            SharedMemoryPoolDefinition.definition,
            SharedProcessorPoolDefinition.definition,
            SharedStoragePoolDefinition.definition,
            SingleRootIoVirtualizationLogicalPortDefinition.definition,
            VirtualEthernetAdapterDefinition.definition,
            VirtualIoServerDefinition.definition
    )

    /**
     * Keeps each collected definition unless its "collect_" plus type flag equals
     * CollectionOptions.FALSE.value, so any other flag value keeps the type. Power system is kept
     * whatever its flag says. Each kept definition with a non-null fromOtherTypes is then replaced
     * by that list, and any other is kept as itself. For example, if the logical partition flag
     * holds the false value and every other flag holds something else, ten of the eleven
     * definitions pass the filter before expansion. Duplicates produced by expansion are not
     * removed.
     */
    fun resourcesToCollect(connectionInfo: ConnectionInfo): List<IBMHMCResourceDefinition> {
        return collectedResourceDefinitions
                .filter {
                    //Always collect Power System
                    it.type == PowerSystemDefinition.definition.type ||
                            //Check to see if we have specifically said false
                            connectionInfo.getBoolean("collect_${it.type}") != CollectionOptions.FALSE.value
                }
                .flatMap { it.fromOtherTypes ?: listOf(it) }
    }

    /**
     * Holds nineteen pairs, each made from two definition type values. Power system appears only
     * as the first type and fiber channel port only as the second. Virtual I/O server and logical
     * partition each link to several pool and adapter types, and storage adapter links only to
     * fiber channel port.
     */
    val relationshipDefinitions: Set<RelationshipDefinition> = setOf(
            RelationshipDefinition(PowerSystemDefinition.definition.type,
                    LogicalPartitionDefinition.definition.type),

            RelationshipDefinition(PowerSystemDefinition.definition.type,
                    SharedMemoryPoolDefinition.definition.type),

            RelationshipDefinition(PowerSystemDefinition.definition.type,
                    SharedProcessorPoolDefinition.definition.type),

            RelationshipDefinition(PowerSystemDefinition.definition.type,
                    SingleRootIoVirtualizationLogicalPortDefinition.definition.type),

            RelationshipDefinition(PowerSystemDefinition.definition.type,
                    VirtualIoServerDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    SharedStoragePoolDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    VirtualEthernetAdapterDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    SharedProcessorPoolDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    SingleRootIoVirtualizationLogicalPortDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    SharedMemoryPoolDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    StorageAdapterDefinition.definition.type),

            RelationshipDefinition(VirtualIoServerDefinition.definition.type,
                    NetworkAdapterDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    NetworkAdapterDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    VirtualEthernetAdapterDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    SharedMemoryPoolDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    SharedProcessorPoolDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    SingleRootIoVirtualizationLogicalPortDefinition.definition.type),

            RelationshipDefinition(LogicalPartitionDefinition.definition.type,
                    StorageAdapterDefinition.definition.type),

            RelationshipDefinition(StorageAdapterDefinition.definition.type,
                    FiberChannelPortDefinition.definition.type)
    )

    /**
     * Object properties initialise in declaration order, so the two sets above must stay declared
     * before this line. It receives collectedResourceDefinitions rather than resourceDefinitions,
     * so the five extra definitions are absent from the result.
     */
    val collectionResultDefinition: CollectionResultDefinition = CollectionResultDefinition()
            .withResourceDefinitions(collectedResourceDefinitions)
            .withRelationshipDefinitions(relationshipDefinitions)
}
