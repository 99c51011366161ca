/*
 * Holds one relationship between two resources as a single InternalRelationship, either
 * parent-child or companions, and derives every getter from that value. The public constructors
 * reject nulls with require, which also smart-casts the arguments. They then build the internal
 * form from one of four inputs: a type and two resources, a parent and a child, another
 * IRelationship, or an existing internal form. Resource one is the parent or first companion, and
 * resource two is the child or second companion. Their ids and types come from the matching
 * RelationshipResource. Equality and hashing use the internal form alone, so equal content from
 * any IRelationship implementation matches.
 */
package com.garterel.exuno.result

open class ExUnoRelationship: IRelationship {

    /**
     * Equality compares the internal form, so any IRelationship implementation with the same type
     * and resources compares equal; the hash code comes from the same form.
     */
    override fun equals(other: IRelationship): Boolean = internalRelationship == other.toInternalRelationship()
    /**
     * Identity is checked first; any IRelationship goes to the typed overload above, and every
     * other type is unequal.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        else -> when (other) {
            is IRelationship -> equals(other)
            else -> false
        }
    }
    override fun hashCode(): Int = internalRelationship.hashCode()
    override fun toString(): String = toString(spaces = 0)
    /**
     * Builds a header line with the type, then one "role: id" line per resource indented four
     * spaces; every line, header included, is prefixed with indent(spaces).
     */
    override fun toString(spaces: Int): String {
        val indent = com.garterel.exuno.common.indent(spaces)

        return listOf("$type Relationship")
            .plus(listOf(
                resourceOneRole to one.id,
                resourceTwoRole to two.id
            ).map { (role, id) -> "    $role: $id" })
            .joinToString(separator = "\n", transform = { line -> indent + line })
    }

    /**
     * Set exactly once by each constructor and never changed afterwards; all getters read from it.
     */
    private val internalRelationship: InternalRelationship

    /**
     * The parent in parent-child or the first companion, chosen by the stored variant; two below
     * mirrors it.
     */
    private val one: RelationshipResource
        get() = when (val r = internalRelationship) {
            is InternalRelationship.ParentChild -> r.parent
            is InternalRelationship.Companions -> r.one
        }
    private val two: RelationshipResource
        get() = when (val r = internalRelationship) {
            is InternalRelationship.ParentChild -> r.child
            is InternalRelationship.Companions -> r.two
        }

    /**
     * Roles are accepted here, but the role getters below recompute them from the variant instead
     * of returning these arguments.
     */
    @Deprecated(
        message = "Please use ExUnoRelationship(IRelationship.Type?, IResource?, IResource?)",
        replaceWith = ReplaceWith("ExUnoRelationship(type, resourceOne, resourceTwo)")
    )
    constructor(
        type: IRelationship.Type?,
        resourceOne: IResource?,
        resourceOneRole: IRelationship.Role?,
        resourceTwo: IResource?,
        resourceTwoRole: IRelationship.Role?
    ) {
        // All five arguments must be non-null, else IllegalArgumentException; after this check
        // they are smart-cast to non-null types.
        require(
            type != null &&
            resourceOne != null &&
            resourceTwo != null &&
            resourceOneRole != null &&
            resourceTwoRole != null
        ) { "Constructor must not include any null parameters." }

        internalRelationship = toInternalRelationship(
            type,
            UnsafeRelationshipResource(resourceOneRole, resourceOne),
            UnsafeRelationshipResource(resourceTwoRole, resourceTwo)
        )
    }
    constructor(
        type: IRelationship.Type?,
        parentOrCompanionResource: IResource?,
        childOrCompanionResource: IResource?
    ) {
        require(
            type != null &&
            parentOrCompanionResource != null &&
            childOrCompanionResource != null
        ) { "Constructor must not include any null parameters." }

        // Both resources are wrapped first; the type then decides which variant they fill.
        val one = RelationshipResource(parentOrCompanionResource)
        val two = RelationshipResource(childOrCompanionResource)

        // Exhaustive over both Type constants, so a new constant needs a branch here; the first
        // resource becomes the parent or companion one.
        internalRelationship = when (type) {
            IRelationship.Type.PARENT_CHILD -> InternalRelationship.ParentChild(one, two)
            IRelationship.Type.COMPANIONS -> InternalRelationship.Companions(one, two)
        }
    }
    /**
     * Shorthand for a PARENT_CHILD relationship, parent first.
     */
    constructor(parentResource: IResource?, childResource: IResource?) {
        require(parentResource != null && childResource != null)
        { "Constructor must not include any null parameters." }

        internalRelationship = InternalRelationship.ParentChild(
            RelationshipResource(parentResource),
            RelationshipResource(childResource)
        )
    }
    /**
     * Takes the other relationship's internal form, so the result equals the source.
     */
    constructor(
        relationship: IRelationship?
    ) {
        require(relationship != null)
        { "Constructor must not include any null parameters." }

        internalRelationship = relationship.toInternalRelationship()
    }
    /**
     * No null check or validation; the given internal form is stored as is.
     */
    constructor(internalRelationship: InternalRelationship) {
        this.internalRelationship = internalRelationship
    }

    /**
     * Type, like the roles below, follows only from which variant is stored.
     */
    override fun getType(): IRelationship.Type = when (internalRelationship) {
        is InternalRelationship.ParentChild -> IRelationship.Type.PARENT_CHILD
        is InternalRelationship.Companions -> IRelationship.Type.COMPANIONS
    }

    override fun getResourceOneId(): String = one.id
    /**
     * PARENT for parent-child, COMPANION for companions; the resource-two getter mirrors this with
     * CHILD.
     */
    override fun getResourceOneRole(): IRelationship.Role = when (internalRelationship) {
        is InternalRelationship.ParentChild -> IRelationship.Role.PARENT
        is InternalRelationship.Companions -> IRelationship.Role.COMPANION
    }

    override fun getResourceTwoId(): String = two.id
    override fun getResourceTwoRole(): IRelationship.Role = when (internalRelationship) {
        is InternalRelationship.ParentChild -> IRelationship.Role.CHILD
        is InternalRelationship.Companions -> IRelationship.Role.COMPANION
    }

    /**
     * Resource types come from the wrapped resources, in the same order as the ids.
     */
    override fun getResourceOneType(): String = one.type
    override fun getResourceTwoType(): String = two.type
}
