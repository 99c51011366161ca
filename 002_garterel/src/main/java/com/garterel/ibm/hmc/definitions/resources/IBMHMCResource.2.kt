package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.result.IMetric
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class IBMHMCResource(
    type: String,
    typeLabel: String,
    metrics: Collection<IMetric>,
    storeHrefs: List<String> = emptyList(),
    val childHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
    val parentHrefsByType: Map<IBMHMCResourceDefinition, List<String>> = emptyMap(),
    val parentTempIdsByType: Map<String, Set<Set<TempResource.MergeKey>>> = emptyMap(),
    private val mergeKeys: Set<TempResource.MergeKey> = emptySet()
) : Resource(type, typeLabel, metrics), IMetricResourcePair
{
    // Starts with only this resource, so an unmerged resource still lists itself as its metric
    // resource.
    override val metricResources: MutableList<Resource> = mutableListOf(this)
    // Copied into a mutable list, so later href additions never touch the caller's list.
    val myHrefs = storeHrefs.toMutableList()

    infix fun canMerge(other: IBMHMCResource): Boolean {
        // Comparing a resource with itself is treated as an error and throws rather than returning
        // true.
        if (this == other) {
            logger.error { "Two of the same Resource Objects being compared. " +
                    "\tResource: ${this.typeLabel}\n\tDisplayName: ${this.displayName}\n\t" +
                    "Unique Identity: ${this.uniqueIdentity}" }
            throw Exception("Strange logic error. Attempting to merge two of the same resource objects.")
        }

        // Mergeable only when both are the same runtime class and have equal unique identities;
        // the mergeKeys argument is not consulted here.
        val hasMergeKeys = this.javaClass == other.javaClass && this.uniqueIdentity == other.uniqueIdentity

        return hasMergeKeys
    }

    override fun setDisplayNameType(displayNameType: ResourceDisplayNameType) {
        val primaryMetricList = getTypesForDisplayName(displayNameType)
        // The first type in order that has a metric sets the alias and returns; if none match, the
        // display label is used.
        primaryMetricList.forEach { type ->
            val metric = getMetric(type)
            if (metric != null) {
                this.displayNameAlias = metric.displayName
                return
            }
        }
        setDisplayNameLabel()
    }

    internal fun getTypesForDisplayName(displayNameType: ResourceDisplayNameType): List<String> {
        return when (displayNameType) {
                // VIO servers prefer the nmon OS name, then the OS version, over the type's
                // default order.
                ResourceDisplayNameType.VIO_SERVER -> listOf("nmon_os_name", "nmon_os_version")
                else -> displayNameType.typesInOrder
            }
    }

    // *******************************
    //            Filters
    // *******************************
    val classType get() = javaClass.toString()
    // Class name with the package prefix removed, so it stays short.
    val classTypeLight get() = javaClass.toString().removePrefix("class com.garterel.")
}

/**
 * Shared key definition for the power system MTMS string, also marked as an external identifier.
 */
val powerSystemKey = IBMHMCMetricDefinition(
    "power_system_mtms",
    "Power System MTMS",
    isKey = true
).apply {
    withDescription("The Machine Type, Model, and SerialNumber of the power system this is on")
    asKey()
    withCategory(ExUnoCategory.DETAILS)
    withUnits(ExUnoUnit.UNITLESS)
    asString()
    asExternalIdentifier()
}
