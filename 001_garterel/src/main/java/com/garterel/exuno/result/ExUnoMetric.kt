/*
 * Holds one collected value with its type, label and the properties a definition sets on it. The
 * constructor picks a Value wrapper; the definition can then replace it through asEnum,
 * asDelimitedString or asCounter and set metric class, units and tags through
 * setPropertiesFromDefinition. The getters read from that wrapper and those properties, so key
 * status and units depend on the definition having been applied.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoMetricClass
import com.garterel.exuno.common.ExUnoRelationshipReferenceType
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.ExUnoEnumDefinition
import java.math.BigDecimal
import java.util.Date

/**
 * One collected value. A Number is an integer unless it is a Double, Float or BigDecimal; the
 * definition that builds the metric may turn it into a counter, enum or delimited string.
 */
open class ExUnoMetric private constructor(private val type: String, private val typeLabel: String, private var value: Value) : IMetric {
    constructor(type: String, typeLabel: String, value: String) : this(type, typeLabel, Value.String(value))
    /**
     * Double, Float and BigDecimal become Value.Float; any other Number, such as Int 3 or Long 3,
     * becomes Value.Integer.
     */
    constructor(type: String, typeLabel: String, value: Number) : this(type, typeLabel,
        if (value is Double || value is Float || value is BigDecimal) Value.Float(value) else Value.Integer(value))
    /**
     * A null boolean throws InvalidValueException instead of creating a metric.
     */
    constructor(type: String, typeLabel: String, value: Boolean?) : this(type, typeLabel,
        Value.Boolean(value ?: throw InvalidValueException("Metric '$type' has no boolean value")))

    private var metricClass = ExUnoMetricClass.METRIC
    private var units = ExUnoUnit.UNITLESS
    private var tags: Set<String> = emptySet()
    private var timestamp: Date? = null

    internal fun setPropertiesFromDefinition(metricClass: ExUnoMetricClass, units: ExUnoUnit, tags: Set<String>, category: ExUnoCategory,
                                             externalRelationshipType: ExUnoRelationshipReferenceType, hidden: Boolean) {
        this.metricClass = metricClass
        this.units = units
        // Takes its own copy, so later changes to the caller's set do not show here.
        this.tags = tags.toSet()
    }

    fun asEnum(definition: ExUnoEnumDefinition) {
        // Rewraps the current value; each conversion replaces the value again when called.
        value = Value.Enum(value.safeStringValue)
    }

    fun asDelimitedString(delimiter: String) {
        value = Value.DelimitedString(value.safeStringValue, delimiter)
    }

    fun asCounter() {
        value = Value.Counter(value.safeNumberValue)
    }

    fun setTimestampProperty(timestamp: Date) {
        this.timestamp = timestamp
    }

    fun withTimestamp(timestamp: Date): ExUnoMetric {
        this.timestamp = timestamp
        return this
    }

    override fun getType(): String = type
    override fun getTypeLabel(): String = typeLabel
    override fun getDataType(): ExUnoDataType = value.toExUnoDataType()
    override fun getStringValue(): String = value.value.toString()
    override fun getNumberValue(): Number = value.safeNumberValue
    override fun getDoubleValue(): Double = value.safeNumberValue.toDouble()
    /**
     * Comes only from the metric class, which stays METRIC until the definition sets another.
     */
    override fun isKey(): Boolean = metricClass.isKey
    override fun hasTag(tag: String): Boolean = tags.contains(tag)
    override fun getUnits(): ExUnoUnit = units
    override fun getTimestamp(): Date? = timestamp

    /**
     * For example "Name (name): a [key]"; units are appended only when they are not UNITLESS.
     */
    override fun toString(): String =
        "$typeLabel ($type): $stringValue" + (if (units != ExUnoUnit.UNITLESS) " $units" else "") + (if (isKey) " [key]" else "")
}
