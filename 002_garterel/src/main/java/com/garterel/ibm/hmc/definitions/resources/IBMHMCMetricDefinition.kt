package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.result.ExUnoMetric

/**
 * Defines an IBM HMC metric: where its value is read in the managed-system XML, the PCM phyp,
 * vios and ssp JSON, or how it is calculated from other metrics of the same resource.
 */
class IBMHMCMetricDefinition(
    type: String,
    typeLabel: String,
    val xmlResponsePath: List<String>? = null,
    val phypMetricResponsePath: List<String>? = null,
    val viosMetricResponsePath: List<String>? = null,
    val sspMetricResponsePath: List<String>? = null,
    /** Place of this metric's value in the resource name when it has no "name" metric. */
    val nameIndex: Int? = null,
    val isMergeKey: Boolean = false,
    isKey: Boolean = false,
    val calculatedMetricType: CalculatedType? = null,
    val minuend: String? = null,
    val subtrahend: String? = null,
    val numerator: String? = null,
    val denominator: String? = null,
    val fromMetrics: List<String>? = null,
    /** Applied in order to every string value before it becomes a metric. */
    val transformations: Set<Transformation> = emptySet(),
    val fromMetricUrl: Boolean = false,
    val customValue: ((TempResource) -> String?)? = null
) : MetricDefinition(type, typeLabel) {

    /**
     * isKey maps onto the base builder call, so a key set here and one set by asKey() behave
     * alike.
     */
    init {
        if (isKey) asKey()
    }

    // The builder calls return this definition, so a chain of them still types as an IBMHMCMetricDefinition.
    override fun asKey(): IBMHMCMetricDefinition { super.asKey(); return this }
    override fun asInteger(): IBMHMCMetricDefinition { super.asInteger(); return this }
    override fun asFloat(): IBMHMCMetricDefinition { super.asFloat(); return this }
    override fun asCounter(): IBMHMCMetricDefinition { super.asCounter(); return this }
    override fun asExternalIdentifier(): IBMHMCMetricDefinition { super.asExternalIdentifier(); return this }
    override fun withDescription(description: String?): IBMHMCMetricDefinition { super.withDescription(description); return this }
    override fun withCategory(category: ExUnoCategory?): IBMHMCMetricDefinition { super.withCategory(category); return this }
    override fun withUnits(units: ExUnoUnit?): IBMHMCMetricDefinition { super.withUnits(units); return this }
    override fun withMetadata(key: String?, value: String): IBMHMCMetricDefinition { super.withMetadata(key, value); return this }
    override fun withTags(vararg tags: String): IBMHMCMetricDefinition { super.withTags(*tags); return this }

    /**
     * Null when no customValue is given; the function itself may also return null.
     */
    fun createCustomValue(resource: TempResource): String? = customValue?.invoke(resource)

    /**
     * Transformations run before the base conversion, in the set's iteration order. For example,
     * SPLIT_CAMEL_CASE then CAPITALIZE_ALL_FIRST_LETTERS turn "notActivated" into "Not Activated".
     */
    override fun toMetric(value: String): ExUnoMetric =
        super.toMetric(transformations.fold(value) { transformed, transformation -> transformation.apply(transformed) })

    enum class CalculatedType { SUM, DIFFERENCE, PERCENT }

    /**
     * Each entry maps a whole string to a string, so entries chain in toMetric.
     * SURROUND_HYPHEN_WITH_SPACE also evens out spaces already there: "a -b" gives "a - b".
     * SPLIT_CAMEL_CASE splits only after a lowercase letter or a digit, so "ABC" stays as it is.
     */
    enum class Transformation(val apply: (String) -> String) {
        /** "error-terminated" becomes "error - terminated" */
        SURROUND_HYPHEN_WITH_SPACE({ it.replace(Regex("\\s*-\\s*"), " - ") }),
        /** "notActivated" becomes "not Activated" */
        SPLIT_CAMEL_CASE({ it.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2") }),
        /** "not activated" becomes "Not Activated" */
        CAPITALIZE_ALL_FIRST_LETTERS({ it.split(" ").joinToString(" ") { word -> word.replaceFirstChar(Char::uppercaseChar) } }),
        /** "Not_In_Progress" becomes "Not In Progress" */
        STRIP_UNDERSCORES({ it.replace("_", " ") })
    }
}
