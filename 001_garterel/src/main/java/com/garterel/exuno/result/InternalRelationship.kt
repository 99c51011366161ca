package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoException

/**
 * A relationship reduced to its kind and its two resources, so relationships compare by value.
 */
sealed class InternalRelationship {
    /**
     * Data classes, so two relationships with the same kind, ids and types are equal and hash
     * alike.
     */
    data class ParentChild(val parent: RelationshipResource, val child: RelationshipResource) : InternalRelationship()
    /**
     * Keeps its order: Companions(a, b) and Companions(b, a) are not equal.
     */
    data class Companions(val one: RelationshipResource, val two: RelationshipResource) : InternalRelationship()
}

data class RelationshipResource(val id: String, val type: String) {
    /**
     * Reads uniqueId once, so later key changes on the resource do not reach this copy.
     */
    constructor(resource: IResource) : this(resource.uniqueId, resource.type)
}

/**
 * A resource with the role a caller gave it, not yet checked against the relationship type.
 */
class UnsafeRelationshipResource(val role: IRelationship.Role, val resource: IResource)

/**
 * Parent-child takes a PARENT then a CHILD, companions take two COMPANIONs; any other pairing of
 * roles throws IllegalArgumentException.
 */
fun toInternalRelationship(type: IRelationship.Type, one: UnsafeRelationshipResource, two: UnsafeRelationshipResource): InternalRelationship =
    when (type) {
        IRelationship.Type.PARENT_CHILD -> {
            // Roles are checked by slot: a CHILD given first fails even when a PARENT is given
            // second.
            require(one.role == IRelationship.Role.PARENT && two.role == IRelationship.Role.CHILD) {
                "A parent-child relationship needs a PARENT and a CHILD resource, got ${one.role} and ${two.role}"
            }
            InternalRelationship.ParentChild(RelationshipResource(one.resource), RelationshipResource(two.resource))
        }
        IRelationship.Type.COMPANIONS -> {
            require(one.role == IRelationship.Role.COMPANION && two.role == IRelationship.Role.COMPANION) {
                "A companions relationship needs two COMPANION resources, got ${one.role} and ${two.role}"
            }
            InternalRelationship.Companions(RelationshipResource(one.resource), RelationshipResource(two.resource))
        }
    }

fun IRelationship.toInternalRelationship(): InternalRelationship {
    val one = RelationshipResource(resourceOneId, resourceOneType)
    val two = RelationshipResource(resourceTwoId, resourceTwoType)
    return when (type) {
        IRelationship.Type.PARENT_CHILD ->
            if (resourceOneRole == IRelationship.Role.CHILD) InternalRelationship.ParentChild(two, one) else InternalRelationship.ParentChild(one, two)
        // Roles are not read for companions.
        IRelationship.Type.COMPANIONS -> InternalRelationship.Companions(one, two)
    }
}

/**
 * A value was read as a kind it does not hold.
 */
class UnexpectedValueTypeException : ExUnoException()
