/*
 * Gathers the resources, relationships and errors of one collection in three lists and answers
 * lookups over them. Resources and relationships are linked only by unique id strings, so
 * getChildrenOf matches relationship ids against whatever resources are present when it is called.
 */
package com.garterel.exuno.result

/**
 * What a collection returns: resources, the relationships between them, and errors.
 */
interface ICollectionResult {
    val resources: Collection<IResource>
    val relationships: Collection<IRelationship>
    val errors: Collection<IError>

    fun getResourcesOfType(type: String): Collection<IResource>

    /**
     * The children of the resource with that unique id, by its parent-child relationships.
     */
    fun getChildrenOf(uniqueId: String): List<IResource>
}

open class ExUnoCollectionResult() : ICollectionResult {
    private val resourceList = mutableListOf<IResource>()
    private val relationshipList = mutableListOf<IRelationship>()
    private val errorList = mutableListOf<IError>()

    override val resources: Collection<IResource> get() = resourceList
    override val relationships: Collection<IRelationship> get() = relationshipList
    override val errors: Collection<IError> get() = errorList

    /**
     * Copies the element references of another result into new lists, so later adds to either
     * result do not reach the other.
     */
    constructor(result: ICollectionResult) : this() {
        resourceList.addAll(result.resources)
        relationshipList.addAll(result.relationships)
        errorList.addAll(result.errors)
    }

    /**
     * Starts with no errors.
     */
    constructor(resources: Collection<IResource>, relationships: Collection<IRelationship>) : this() {
        resourceList.addAll(resources)
        relationshipList.addAll(relationships)
    }

    fun addResources(resources: Collection<IResource>) {
        resourceList.addAll(resources)
    }

    fun addRelationship(relationship: IRelationship) {
        relationshipList.add(relationship)
    }

    /**
     * Removes every resource with that id but leaves the relationships that name it.
     */
    fun removeResource(uniqueId: String) {
        resourceList.removeAll { it.uniqueId == uniqueId }
    }

    fun withErrors(errors: Collection<IError>): ExUnoCollectionResult {
        errorList.addAll(errors)
        return this
    }

    /**
     * Same effect as withErrors, without chaining and visible only inside the module.
     */
    internal fun addErrorsInternal(errors: Collection<IError>) {
        errorList.addAll(errors)
    }

    fun hasErrorType(type: String): Boolean = errorList.any { it.type == type }

    override fun getResourcesOfType(type: String): Collection<IResource> = resourceList.filter { it.type == type }

    override fun getChildrenOf(uniqueId: String): List<IResource> {
        // Only parent-child relationships whose resource one has the given id count, and resource
        // two is taken as the child. With relationships A to B and A to C and resources B, D, C,
        // the result is [B, C], in resource list order.
        val childIds = relationshipList.filter { it.type == IRelationship.Type.PARENT_CHILD && it.resourceOneId == uniqueId }
            .map { it.resourceTwoId }.toSet()
        return resourceList.filter { it.uniqueId in childIds }
    }

    override fun toString(): String = buildString {
        append("Resources (${resourceList.size}):\n")
        // ExUnoResource values print in their own two-space indented form, other resources with a
        // two-space prefix; each error follows on a new line, with no trailing newline.
        resourceList.forEach { append(if (it is ExUnoResource) it.toString(2) else "  $it").append('\n') }
        append("Relationships (${relationshipList.size}):\n")
        relationshipList.forEach { append(it.toString(2)).append('\n') }
        append("Errors (${errorList.size}):")
        errorList.forEach { append("\n  ").append(it) }
    }
}
