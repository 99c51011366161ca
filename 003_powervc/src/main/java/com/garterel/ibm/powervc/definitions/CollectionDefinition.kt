/*
 * Builds the single collection result definition that registers five resource definitions and four
 * type-to-type relationships, then selects per connection which of those resources to collect.
 * resourcesToCollect filters COLLECTION_DEFINITION's resource list, so it can return only some or
 * all of these five.
 */
package com.garterel.ibm.powervc.definitions

import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.powervc.Constants

val COLLECTION_DEFINITION: ICollectionResultDefinition = CollectionResultDefinition().apply {
    withResourceDefinitions(
            HostDefinition.DEFINITION,
            VirtualMachineDefinition.DEFINITION,
            VolumeDefinition.DEFINITION,
            NetworkDefinition.DEFINITION,
            StorageDefinition.DEFINITION)
    // Only the first relationship end uses a TYPE constant; the other ends are literal type
    // strings, so renaming a resource type means editing them here as well.
    withRelationshipDefinitions(
            RelationshipDefinition(HostDefinition.TYPE, "virtual_machine"),
            RelationshipDefinition("virtual_machine", "volume"),
            RelationshipDefinition("storage", "volume"),
            RelationshipDefinition("virtual_machine", "network")
    )
}

// A resource is collected unless its "collect_<type>" option is explicitly set to false
fun resourcesToCollect(connectionInfo: ConnectionInfo): List<IResourceDefinition>
{
    return COLLECTION_DEFINITION.resourceDefinitions.filter {
        !connectionInfo["collect_${it.type}"].equals(Constants.CollectionOptions.FALSE.toString(), ignoreCase = true)
    }
}
