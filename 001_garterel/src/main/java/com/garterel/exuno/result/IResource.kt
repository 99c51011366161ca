package com.garterel.exuno.result

/**
 * A collected resource: its metrics and events, identified by its unique id.
 */
interface IResource {
    val type: String
    val typeLabel: String
    /**
     * Relationships and getChildrenOf find resources by this id.
     */
    val uniqueId: String
    val name: String?
    val metrics: Collection<IMetric>
    val events: Collection<IResourceEvent>

    /**
     * Throws DefinitionNotFoundException when the resource has no metric of that type.
     */
    fun getMetric(type: String?): IMetric
    /**
     * A null type matches no metric in ExUnoResource.
     */
    fun hasMetric(type: String?): Boolean
    /** Null when the metric is missing or not numeric. */
    fun getMetricNumberValue(type: String): Number?
    /** Null when the metric is missing. */
    fun getMetricStringValue(type: String): String?
}
