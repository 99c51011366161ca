/*
 * Holds a collector's declared resource, relationship and error definitions, filled through
 * chained with* calls that each return the same instance. Resources and relationships are kept in
 * insertion order, duplicates included. Errors are keyed by type in a linked map, so the last
 * definition of a type wins but keeps the position of the first. getRelationshipDefinition scans
 * the relationship list for an exact parent-to-child match. toRelationship delegates to that
 * match, which checks both resource types again before building the relationship.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.exuno.result.IRelationship
import com.garterel.exuno.result.IResource

/**
 * What a collector's collection returns: resource types, the relationships between them, and
 * the errors it may report.
 */
interface ICollectionResultDefinition {
    val resourceDefinitions: Collection<IResourceDefinition>
    val relationshipDefinitions: Collection<RelationshipDefinition>
    val errorDefinitions: Collection<IErrorDefinition>

    /** Throws DefinitionNotFoundException when no relationship joins the two types. */
    fun getRelationshipDefinition(parentType: String, childType: String): RelationshipDefinition

    /** The parent-child relationship of two resources, by the definition joining their types. */
    fun toRelationship(parent: IResource, child: IResource): IRelationship
}

/**
 * The getters hand out the backing list and map values themselves as read-only views, so later
 * with* calls show through collections already returned.
 */
open class CollectionResultDefinition() : ICollectionResultDefinition {
    private val resourceDefinitionList = mutableListOf<IResourceDefinition>()
    private val relationshipDefinitionList = mutableListOf<RelationshipDefinition>()
    private val errorDefinitionMap = linkedMapOf<String, IErrorDefinition>()

    override val resourceDefinitions: Collection<IResourceDefinition> get() = resourceDefinitionList
    override val relationshipDefinitions: Collection<RelationshipDefinition> get() = relationshipDefinitionList
    override val errorDefinitions: Collection<IErrorDefinition> get() = errorDefinitionMap.values

    /**
     * Copies the other definition's current contents; its errors go through withErrorDefinition,
     * so duplicate types collapse to the last one.
     */
    constructor(definition: ICollectionResultDefinition) : this() {
        resourceDefinitionList.addAll(definition.resourceDefinitions)
        relationshipDefinitionList.addAll(definition.relationshipDefinitions)
        withErrorDefinitions(definition.errorDefinitions)
    }

    fun withResourceDefinitions(vararg definitions: IResourceDefinition): CollectionResultDefinition = withResourceDefinitions(definitions.asList())

    fun withResourceDefinitions(definitions: Collection<IResourceDefinition>): CollectionResultDefinition {
        resourceDefinitionList.addAll(definitions)
        return this
    }

    fun withRelationshipDefinitions(vararg definitions: RelationshipDefinition): CollectionResultDefinition = withRelationshipDefinitions(definitions.asList())

    fun withRelationshipDefinitions(definitions: Collection<RelationshipDefinition>): CollectionResultDefinition {
        relationshipDefinitionList.addAll(definitions)
        return this
    }

    fun withErrorDefinitions(definitions: Collection<IErrorDefinition>): CollectionResultDefinition {
        definitions.forEach { withErrorDefinition(it) }
        return this
    }

    /**
     * A definition of a type already present replaces it.
     */
    fun withErrorDefinition(definition: IErrorDefinition): CollectionResultDefinition {
        errorDefinitionMap[definition.type] = definition
        return this
    }

    fun hasErrorDefinition(type: String): Boolean = errorDefinitionMap.containsKey(type)

    /**
     * Matching is directional: a definition A -> B does not answer a request for B to A. When
     * several definitions match, the first one added is returned.
     */
    override fun getRelationshipDefinition(parentType: String, childType: String): RelationshipDefinition =
        relationshipDefinitionList.firstOrNull { it.resourceOneType == parentType && it.resourceTwoType == childType }
            ?: throw DefinitionNotFoundException("No relationship definition from $parentType to $childType")

    override fun toRelationship(parent: IResource, child: IResource): IRelationship =
        getRelationshipDefinition(parent.type, child.type).toRelationship(parent, child)

    /**
     * A resource definition may print over several lines, so each is indented as a whole block by
     * prependIndent rather than with one prefix.
     */
    override fun toString(): String = buildString {
        append("Resource definitions:\n")
        resourceDefinitionList.forEach { append(it.toString().prependIndent("  ")).append('\n') }
        append("Relationship definitions:\n")
        relationshipDefinitionList.forEach { append("  ").append(it).append('\n') }
        append("Error definitions:")
        errorDefinitionMap.values.forEach { append("\n  ").append(it) }
    }
}

/**
 * A parent-child relationship between two resource types.
 */
class RelationshipDefinition(parentType: String, childType: String) {
    /**
     * The parent becomes resource one and the child resource two; getRelationshipDefinition
     * matches on this order.
     */
    val resourceOneType: String = parentType
    val resourceTwoType: String = childType

    /** Throws InvalidValueException when the resources are not of this definition's types. */
    fun toRelationship(parent: IResource, child: IResource): ExUnoRelationship {
        // This check also runs when the definition was found through getRelationshipDefinition,
        // because this method can be called directly with any two resources.
        if (parent.type != resourceOneType || child.type != resourceTwoType) {
            throw InvalidValueException("Relationship $this does not join ${parent.type} to ${child.type}")
        }
        return ExUnoRelationship(parent, child)
    }

    override fun toString(): String = "$resourceOneType -> $resourceTwoType"
}
