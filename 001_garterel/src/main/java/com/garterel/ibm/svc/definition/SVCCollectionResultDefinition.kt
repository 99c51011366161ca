/*
 * Wraps a CollectionResultDefinition, delegating the ICollectionResultDefinition interface to it,
 * and also keeps its own set of SVC resource definitions. Both with methods change this same
 * instance and return it, so calls chain. Resource definitions go to both the local set and the
 * wrapped definition, while relationships go only to the wrapped one.
 */
package com.garterel.ibm.svc.definition

import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ICollectionResultDefinition
import com.garterel.exuno.definition.RelationshipDefinition

class SVCCollectionResultDefinition private constructor(private val collectionResultDefinition: CollectionResultDefinition) :
    ICollectionResultDefinition by collectionResultDefinition {

    @SuppressWarnings("unused")
    constructor() : this(CollectionResultDefinition())

    // region Definitions
    private val _svcResourceDefinitions = mutableSetOf<SVCResourceDefinition>()
    /**
     * Read-only view of the backing set, visible within the module; definitions that are equal
     * collapse into one entry.
     */
    internal val svcResourceDefinitions: Set<SVCResourceDefinition>
        get() = _svcResourceDefinitions
    // endregion

    // region With
    fun withResourceDefinitions(vararg svcResourceDefinitions: SVCResourceDefinition): SVCCollectionResultDefinition {
        this._svcResourceDefinitions.addAll(svcResourceDefinitions)
        collectionResultDefinition.withResourceDefinitions(svcResourceDefinitions.toList())
        return this
    }

    fun withRelationshipDefinitions(vararg relationshipDefinitions: RelationshipDefinition): SVCCollectionResultDefinition {
        collectionResultDefinition.withRelationshipDefinitions(relationshipDefinitions.toList())
        return this
    }
    // endregion

    // region toString
    override fun toString(): String {
        return collectionResultDefinition.toString()
    }
    // endregion
}
