/*
 * Wraps an ExUno value in one subtype per data type, each holding its raw value. It also maps each
 * subtype back to its ExUnoDataType tag and offers checked accessors that read the value as text
 * or as a number.
 */
package com.garterel.exuno.result

import com.garterel.exuno.common.ExUnoDataType

/**
 * Internal representation of an ExUno value. This should ideally not be visible outside this
 * module. Concrete subtypes are in correspondence with the possible instances of the
 * [ExUnoDataType] enum.
 */
internal sealed class Value {
    /**
     * Raw payload, typed per subtype; the nested names shadow the Kotlin builtins, so
     * kotlin.String is spelled out.
     */
    abstract val value: Any?

    class String(override val value: kotlin.String): Value()
    class Integer(override val value: Number): Value()
    class Float(override val value: Number): Value()
    class Boolean(override val value: kotlin.Boolean): Value()
    class Counter(override val value: Number): Value()
    class Enum(override val value: kotlin.String): Value()
    class DelimitedString(override val value: kotlin.String, val delimiter: kotlin.String): Value()

    /** Type tag consistency. */
    fun toExUnoDataType(): ExUnoDataType = when (this) {
        is String -> ExUnoDataType.STRING
        is Integer -> ExUnoDataType.INTEGER
        is Float -> ExUnoDataType.FLOAT
        is Boolean -> ExUnoDataType.BOOLEAN
        is Counter -> ExUnoDataType.COUNTER
        is Enum -> ExUnoDataType.ENUM
        is DelimitedString -> ExUnoDataType.DELIMITED_STRING
    }

    /**
     * Text from String, Enum or DelimitedString; any other subtype throws
     * UnexpectedValueTypeException.
     */
    val safeStringValue: kotlin.String get() = when (this) {
        is String -> value
        is Enum -> value
        is DelimitedString -> value
        else -> throw UnexpectedValueTypeException()
    }

    /**
     * Number from Integer, Float or Counter; Boolean and the text subtypes throw.
     */
    val safeNumberValue: Number get() = when (this) {
        is Integer -> value
        is Float -> value
        is Counter -> value
        else -> throw UnexpectedValueTypeException()
    }

    /**
     * Like safeNumberValue, except Float also throws, so only Integer and Counter pass.
     */
    val safeIntegerValue: Number get() = when (this) {
        is Integer -> value
        is Counter -> value
        else -> throw UnexpectedValueTypeException()
    }
}
