package com.garterel.ibm.hmc.processors

import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResource
import com.garterel.ibm.hmc.definitions.resources.NetworkAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.StorageAdapterDefinition

/**
 * Stateless; the merge map is built once from the adapter definitions, and a definition with no
 * other types adds nothing.
 */
object RelationshipProcessor {

    /**
     * This [Map] is used to translate the otherTypes of the adapter definitions to the adapter type.
     */
    private val mergeTypesMap : Map<String, String> = (StorageAdapterDefinition.definition.fromOtherTypes?.map { it.type to StorageAdapterDefinition.definition.type }?.toMap() ?: emptyMap()) +
            (NetworkAdapterDefinition.definition.fromOtherTypes?.map { it.type to NetworkAdapterDefinition.definition.type }?.toMap() ?: emptyMap())

    /**
     * This function is used to iterate over [IBMHMCResource] to calculate and build the [List] of
     * [ExUnoRelationship] this would include (in order of precedence):
     *     - [IBMHMCResource.childHrefsByType]
     *     - [IBMHMCResource.parentHrefsByType]
     *     - [IBMHMCResource.parentIdsByType]
     *
     * @param resources: Collection of [IBMHMCResource] resources to calculate the [ExUnoRelationship] objects
     * @param resourceProcessor: The [ResourceProcessor] this is used to compare identifiers
     */
    fun processRelationships(resources: Collection<IBMHMCResource>, resourceProcessor: ResourceProcessor) : Collection<ExUnoRelationship> {
        val resourcesByType = resources.groupBy { it.type }

        return resources.flatMap { currentResource ->
            // We start by using hrefs
            val childRelationships = currentResource.childHrefsByType.entries.flatMap { (definition, childHrefs) ->
                val childType = mergeTypesMap.getOrDefault(definition.type, definition.type)

                // Child types in childHrefsByType may be an adapter's other type; they are mapped
                // to the merged adapter type first, because resources are grouped under the merged
                // type and an unmapped lookup would find nothing.
                resourcesByType.getOrDefault(childType, emptyList()).filter { childResource ->
                    // We do the comparison of href's instead of identifiers
                    childHrefs.any { childHref ->
                        childResource.hrefs.any { it == childHref }
                    }
                }.mapNotNull { childResource ->
                    IBMHMCCollectionResultDefinition.relationshipDefinitions.firstOrNull {
                        // Only the first matching definition is used; a pair of types with no
                        // definition produces no relationship and is dropped by mapNotNull.
                        it.resourceOneType == currentResource.type && it.resourceTwoType == childResource.type
                    }?.toRelationship(currentResource, childResource)
                }
            }

            // As in the child and key paths, an adapter's other type is mapped to the merged type.
            val parentRelationships = currentResource.parentHrefsByType.entries.flatMap { (definition, parentHrefs) ->
                resourcesByType.getOrDefault(mergeTypesMap.getOrDefault(definition.type, definition.type), emptyList()).filter { parentResource ->
                    parentHrefs.any { parentHref ->
                        parentResource.hrefs.any { it == parentHref }
                    }
                }.mapNotNull { parentResource ->
                    IBMHMCCollectionResultDefinition.relationshipDefinitions.firstOrNull {
                        // Roles are reversed relative to the child case: the parent is resource
                        // one and the current resource is resource two, so the matching definition
                        // must list the parent type first.
                        it.resourceTwoType == currentResource.type && it.resourceOneType == parentResource.type
                    }?.toRelationship(parentResource, currentResource)
                }
            }

            /**
             * This catches parent references that are only found in the json
             */
            val jsonRelationships = currentResource.parentIdsByType.entries.flatMap { (pType, parentKeysList) ->
                val parentType = mergeTypesMap.getOrDefault(pType, pType)

                // The definition is looked up once per parent type before scanning candidates, so
                // a type pair without a definition skips the costly isMatch comparisons entirely.
                val definition = IBMHMCCollectionResultDefinition.relationshipDefinitions.firstOrNull {
                    it.resourceTwoType == currentResource.type && it.resourceOneType == parentType
                }

                // Since the definition is nullable, this is a solution that will short-circuit when null
                definition?.let { nonNullDefinition ->
                    parentKeysList.flatMap { parentKeys ->
                        resourcesByType.getOrDefault(parentType, emptyList()).filter { parentResource ->
                            resourceProcessor.isMatch(parentKeys, parentResource.mergeMetrics)
                        }.map { parentResource ->
                            nonNullDefinition.toRelationship(parentResource, currentResource)
                        }
                    }

                } ?: emptyList()
            }

            // The three lists are concatenated in order and then de-duplicated, so a pair found
            // both by href and by parent key yields one relationship; distinctBy keeps the first
            // occurrence, so a child-href match wins over a parent-href or key match.
            return@flatMap childRelationships + parentRelationships + jsonRelationships
        // Remove duplicate relationships
        }.distinctBy { listOf(it.type, it.resourceOneId, it.resourceOneRole, it.resourceTwoId, it.resourceTwoRole) }
    }
}
