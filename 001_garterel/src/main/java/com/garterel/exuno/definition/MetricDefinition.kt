/*
 * Builds a metric definition through chained setters that each change one field and return the
 * same instance, then uses the finished settings to create typed metric values and answer queries.
 * Each toMetric overload wraps a raw value in an ExUnoMetric and copies the definition-level
 * settings onto it. It then adds enum, delimiter or counter marking and checks the value's data
 * type against the definition's. Null setter arguments are logged and ignored rather than
 * rejected, while the health indicator and external relationship may each be set only once, a
 * second call throwing. All state lives in private fields of one mutable object, so configuration
 * should finish before metrics are created or the definition is shared.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.common.Nullable
import com.garterel.exuno.common.indent
import com.garterel.exuno.health.IHealthIndicator
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.IMetric

/**
 * The internal constructor lets only code in the same module create definitions; type appears on
 * each metric and in error messages, while typeLabel heads toString and starts the limitation
 * sentence.
 */
open class MetricDefinition internal constructor(private val type: String, private val typeLabel: String): IMetricDefinition {

    /**
     * These defaults describe a plain, unitless, uncategorized, visible string metric with no
     * tags, metadata or external relationship until a builder call changes them.
     */
    private var metricClass: ExUnoMetricClass = ExUnoMetricClass.METRIC
    private var internalDataType: DataType = DataType.String
    private var units: ExUnoUnit = ExUnoUnit.UNITLESS
    /**
     * Tags and metadata only grow or get overwritten; no call in this class removes entries.
     */
    private val tags = mutableSetOf<String>()
    private var description: String? = null
    private var collectedWhenReason: String? = null
    private var healthIndicator: IHealthIndicator? = null
    private var hidden: Boolean = false
    private var category: ExUnoCategory = ExUnoCategory.UNCATEGORIZED
    private val metadata = mutableMapOf<String, String>()
    private var externalRelationshipType: ExUnoRelationshipReferenceType = ExUnoRelationshipReferenceType.NONE

    open fun asProperty(): MetricDefinition {
        // Key always wins regardless of order: asKey then asProperty leaves KEY, and asProperty
        // then asKey also ends as KEY.
        if (metricClass != ExUnoMetricClass.KEY) {
            metricClass = ExUnoMetricClass.PROPERTY
        }
        return this
    }

    open fun asKey(): MetricDefinition {
        metricClass = ExUnoMetricClass.KEY
        return this
    }

    /**
     * The as* data type calls replace one another, so the last in a chain decides; asEnum("a",
     * "b").asInteger() yields an Integer definition and drops the enum values.
     */
    open fun asString(): MetricDefinition {
        internalDataType = DataType.String
        return this
    }

    open fun asInteger(): MetricDefinition {
        internalDataType = DataType.Integer
        return this
    }

    open fun asFloat(): MetricDefinition {
        internalDataType = DataType.Float
        return this
    }

    open fun asBoolean(): MetricDefinition {
        internalDataType = DataType.Boolean
        return this
    }

    open fun asCounter(): MetricDefinition {
        internalDataType = DataType.Counter
        return this
    }

    open fun asEnum(vararg validValues: String): MetricDefinition {
        // Duplicates collapse in toSet before the size check, so asEnum("on", "on") fails the
        // two-value requirement with IllegalArgumentException.
        asEnum(validValues.toSet())
        return this
    }

    open fun asEnum(validValues: Set<String>): MetricDefinition {
        require(validValues.size >= 2) { "Enum values must have at least two valid values" }
        internalDataType = DataType.Enum(ExUnoEnumDefinition(validValues))
        return this
    }

    open fun asDelimitedString(delimiter: String): MetricDefinition {
        require(delimiter.isNotEmpty()) { "Delimited String values must have a non-empty delimiter" }
        internalDataType = DataType.DelimitedString(delimiter)
        return this
    }

    open fun withUnits(units: ExUnoUnit?): MetricDefinition {
        // A null argument only logs a warning and keeps the earlier units, so the chain still
        // continues.
        if (units == null)
            ExUnoLogger.warn { "Parameter units was null; units not set" }
        else
            this.units = units

        return this
    }

    open fun withTag(tag: String) = withTags(tag)
    open fun withTags(vararg tags: String) = withTags(tags.toSet())
    /**
     * Tags are added to the existing set, so repeated calls accumulate and a repeated tag is
     * stored once.
     */
    open fun withTags(tags: Set<String>?) : MetricDefinition {
        if (tags == null)
            ExUnoLogger.warn { "Parameter tags was null; no tags added" }
        else
            this.tags.addAll(tags)

        return this
    }

    open fun withDescription(description: String?): MetricDefinition {
        if (description == null)
            ExUnoLogger.warn { "Parameter description was null; metric description not set" }
        else if(description.isBlank())
            ExUnoLogger.warn { "Description was blank; metric description not set" }
        else
            this.description = description

        return this
    }

    /**
     * Only null is rejected; an empty or blank reason is stored and still produces a limitation
     * sentence.
     */
    open fun collectedWhen(reason: String?) : MetricDefinition {
        if (reason == null)
            ExUnoLogger.warn { "Parameter reason was null; limitation not set" }
        else
            this.collectedWhenReason = reason

        return this
    }

    open fun healthyWhen(indicator: IHealthIndicator) : MetricDefinition {
        // The check runs before assignment, so a second call throws IllegalStateException and the
        // first indicator remains.
        healthIndicator = if(healthIndicator == null)
            indicator
        else
            error("A metric definition can only have one health indicator.")

        return this
    }

    open fun withCategory(category: ExUnoCategory?): MetricDefinition {
        if(category == null)
            ExUnoLogger.warn { "Parameter category was null; category not set" }
        else
            this.category = category

        return this
    }

    open fun withCustomCategory(category: String?) : MetricDefinition {
        if(category == null)
            ExUnoLogger.warn { "Parameter category was null; category not set" }
        else
            this.category = ExUnoCategory(category)

        return this
    }

    /**
     * A later call with the same key overwrites the earlier value, as putAll does in the map
     * overload.
     */
    open fun withMetadata(key: String?, value: String) : MetricDefinition {
        if(key == null)
            ExUnoLogger.warn { "Parameter key was null; metadata not added" }
        else
            metadata[key] = value

        return this
    }

    open fun withMetadata(map: Map<String, String>?) : MetricDefinition {
        if(map == null)
            ExUnoLogger.warn { "Parameter map was null; metadata not added" }
        else
            metadata.putAll(map)

        return this
    }

    open fun asExternalIdentifier(): MetricDefinition {
        // The four asExternal* calls share one field: whichever runs first wins, and any second
        // call throws IllegalStateException, even one asking for the same type again.
        externalRelationshipType =
            if(externalRelationshipType == ExUnoRelationshipReferenceType.NONE)
                ExUnoRelationshipReferenceType.IDENTIFIER
            else
                error("Only one external relationship type can be set for a given resource. (Attempted to set type as Identifier when type had already been set to $externalRelationshipType)")
        return this
    }

    open fun asExternalReferenceToParent(): MetricDefinition {
        externalRelationshipType =
            if(externalRelationshipType == ExUnoRelationshipReferenceType.NONE)
                ExUnoRelationshipReferenceType.REFERENCE_TO_PARENT
            else
                error("Only one external relationship type can be set for a given resource. (Attempted to set type as Reference To Parent  when type had already been set to $externalRelationshipType)")
        return this
    }

    open fun asExternalReferenceToChild(): MetricDefinition {
        externalRelationshipType =
            if(externalRelationshipType == ExUnoRelationshipReferenceType.NONE)
                ExUnoRelationshipReferenceType.REFERENCE_TO_CHILD
            else
                error("Only one external relationship type can be set for a given resource. (Attempted to set type as Reference to Child when type had already been set to $externalRelationshipType)")
        return this
    }

    open fun asExternalReferenceToCompanion(): MetricDefinition {
        externalRelationshipType =
            if(externalRelationshipType == ExUnoRelationshipReferenceType.NONE)
                ExUnoRelationshipReferenceType.REFERENCE_TO_COMPANION
            else
                error("Only one external relationship type can be set for a given resource. (Setting type as Reference to Companion when type had already been set to $externalRelationshipType)")
        return this
    }

    open fun asHidden() : MetricDefinition {
        // Hidden can only be switched on; no call in this class clears it.
        hidden = true
        return this
    }


    override fun toMetric(value: String): ExUnoMetric {
        // Properties are copied and enum or delimiter marking applied first, so the type check at
        // the end sees the fully marked metric.
        val metric = ExUnoMetric(type, typeLabel, value)
        setMetricProperties(metric)

        val current = internalDataType
        if(current is DataType.Enum) {
            metric.asEnum(current.definition)
        }
        else if(current is DataType.DelimitedString) {
            metric.asDelimitedString(current.delimiter)
        }

        assertCorrectDataType(metric)
        return metric
    }

    override fun toMetric(value: Number): ExUnoMetric {
        val metric = ExUnoMetric(type, typeLabel, value)
        setMetricProperties(metric)

        // Counters are marked on the metric instead of being type-checked
        val current = internalDataType
        if(current is DataType.Counter) {
            metric.asCounter()
        }
        else {
            // For non-counter definitions a number must match the declared numeric type, or
            // InvalidValueException is thrown.
            assertCorrectDataType(metric)
        }
        return metric
    }

    override fun toMetric(value: Boolean?): ExUnoMetric {
        // The value may be null; the metric still goes through the same type check as the other
        // overloads.
        val metric = ExUnoMetric(type, typeLabel, value)
        setMetricProperties(metric)
        assertCorrectDataType(metric)
        return metric
    }

    private fun setMetricProperties(metric: ExUnoMetric) {
        // Shared by all three toMetric overloads so every metric carries the same class, units,
        // tags, category, external relationship and hidden flag.
        metric.setPropertiesFromDefinition(metricClass, units, tags, category, externalRelationshipType, hidden)
    }

    private fun assertCorrectDataType(metric: IMetric) {
        // The metric's whole data type is compared with the definition's, so any mismatch throws
        // InvalidValueException naming the declared type and this definition's type.
        if (metric.getDataType() != dataType)
            throw InvalidValueException("Provided value does not match defined type '$dataType' for MetricDefinition '$type'")
    }

    override fun getType(): String = type
    override fun getTypeLabel(): String = typeLabel

    override fun isMetric(): Boolean = metricClass.isMetric
    override fun isProperty(): Boolean = metricClass.isProperty
    override fun isKey(): Boolean = metricClass.isKey

    override fun isString(): Boolean = dataType.isString
    override fun isBoolean(): Boolean = dataType.isBoolean
    override fun isNumeric(): Boolean = dataType.isNumeric
    override fun isInteger(): Boolean = dataType.isInteger
    override fun isFloat(): Boolean = dataType.isFloat
    override fun isCounter(): Boolean = dataType.isCounter
    override fun isEnum(): Boolean = dataType.isEnum
    override fun isDelimitedString(): Boolean = dataType.isDelimitedString
    /**
     * Asking a non-enum definition for valid values throws ExUnoException instead of returning an
     * empty set.
     */
    override fun getValidEnumValues(): Set<String> = internalDataType.let { when(it) {
        is DataType.Enum -> it.definition.validValues
        else -> throw ExUnoException("This metric is not an Enum metric.")
    }}
    override fun getUnits(): ExUnoUnit = units
    override fun getDataType(): ExUnoDataType = internalDataType.toExUnoDataType()
    /**
     * This returns the backing mutable set itself, so tags added later by withTags show through to
     * earlier callers.
     */
    override fun getTags(): Set<String> = tags

    /**
     * Because withDescription never stores null or blank text, this is true exactly when a
     * description was accepted.
     */
    override fun hasDescription(): Boolean = description?.trim()?.isNotEmpty() ?: false
    @Nullable
    override fun getDescription(): String? = description
    override fun hasDelimiter(): Boolean = internalDataType is DataType.DelimitedString
    @Nullable
    override fun getDelimiter(): String? = internalDataType.let { when(it) {
        is DataType.DelimitedString -> it.delimiter
        else -> null
    }}

    /**
     * The generated sentence always has more text than the fallback, so this is true exactly when
     * collectedWhen stored a reason.
     */
    override fun hasLimitation() : Boolean = !limitation.equals("No Limitation", ignoreCase = true)
    /**
     * With typeLabel "Disk Usage" and reason "the disk is mounted", the result is "Disk Usage will
     * only be collected when the disk is mounted."
     */
    override fun getLimitation(): String = collectedWhenReason?.let { reason ->
        "$typeLabel will only be collected when $reason."
    } ?: "No Limitation"

    override fun isHidden(): Boolean = hidden

    override fun hasTag(tag: String): Boolean = tags.contains(tag)

    override fun isCategorized(): Boolean = category.isCategorized()

    override fun getCategory(): String = category.toString()

    override fun hasHealthIndicator(): Boolean = healthIndicator != null

    @Nullable
    override fun getHealthIndicator(): IHealthIndicator? = healthIndicator

    override fun isExternalRelationshipMetric(): Boolean = externalRelationshipType != ExUnoRelationshipReferenceType.NONE

    override fun getExternalRelationshipType(): ExUnoRelationshipReferenceType = externalRelationshipType

    @Nullable
    override fun getMetadata(key: String): String? = metadata[key]

    /**
     * Like getTags, this returns the live map, so later withMetadata calls show through.
     */
    override fun getMetadataMap(): Map<String, String> = metadata

    /**
     * Stored values are non-null strings, so this amounts to checking whether the key is present.
     */
    override fun hasMetadata(key: String) = metadata[key] != null

    override fun toString(): String = toString(0)
    /**
     * Label-value pairs are built in a fixed order; Type, Data Type, Category and Hidden always
     * appear, and the rest are added only when set.
     */
    override fun toString(spaces: Int): String = with(mutableListOf(
            "Type" to "$type ($metricClass)",
            "Data Type" to "$dataType"
    )) {
        if(hasLimitation()) add("Limitation" to limitation)
        if(units != ExUnoUnit.UNITLESS) add("Units" to "$units")
        healthIndicator?.let { add("Healthy When" to "$it") }
        if(tags.any()) add("Tags" to "$tags")
        add("Category" to "$category")
        if(externalRelationshipType != ExUnoRelationshipReferenceType.NONE) add("External" to "$externalRelationshipType")
        description?.let { add("Description" to it) }

        val current = internalDataType
        if(current is DataType.Enum) {
            add("Valid Values" to "${current.definition.validValues}")
        }

        add("Hidden" to "$hidden")

        // Each label plus colon is padded to 15 characters; "Type:" gets ten trailing spaces
        // before its value, and entry lines sit two spaces under the typeLabel heading before
        // every line receives the indent(spaces) prefix.
        val lines = listOf(typeLabel).plus(map { e -> "  ${"${e.first}:".padEnd(15)}${e.second}" })
        val indentation = indent(spaces)
        lines.joinToString("\n") { "$indentation$it" }
    }
}
