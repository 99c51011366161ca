package com.garterel.ibm.svc.conversion

import java.math.BigInteger

/**
 * Each object converts one raw column string into a typed RowValue, and every failure surfaces as
 * ParserException so callers catch a single type.
 */
sealed class FieldParser {
    class ParserException(override val message: String, override val cause: Throwable?) : Exception(message) {
        /**
         * Used where the failure is a rule check rather than a caught exception, so there is no
         * cause to chain.
         */
        constructor(message: String) : this(message, null)
    }

    abstract val function: ((String) -> RowValue)

    /**
     * Will parse the input string into a [RowValue.BigInteger] object via [BigInteger]
     */
    object BigIntegerType: FieldParser() {
        override val function: (String) -> RowValue.BigInteger = { input ->
            try {
                // No size limit, but an empty string or any non-digit content still throws.
                RowValue.BigInteger(input.toBigInteger())
            } catch (e: NumberFormatException) {
                throw ParserException("Encountered a NumberFormatException when attempting to parse [$input] into a BigInteger", e)
            }
        }
    }

    /**
     * Will parse the input string into a [RowValue.Int] object via [Integer.parseInt]
     */
    object IntType: FieldParser() {
        override val function: (String) -> RowValue.Int = { input ->
            try {
                // Values outside the Int range, such as "2147483648", throw and are reported as
                // ParserException; use LongType or BigIntegerType for wider counters.
                RowValue.Int(input.toInt())
            } catch (e: NumberFormatException) {
                throw ParserException("Encountered a NumberFormatException when attempting to parse [$input] into an Int", e)
            }
        }
    }

    /**
     * Will parse the input string into a [RowValue.Long] object via [Long.parseLong]
     */
    object LongType: FieldParser() {
        override val function: (String) -> RowValue.Long = { input ->
            try {
                RowValue.Long(input.toLong())
            } catch (e: NumberFormatException) {
                throw ParserException("Encountered a NumberFormatException when attempting to parse [$input] into a Long", e)
            }
        }
    }

    /**
     * Will convert any input string to objects of "on" to [RowValue.Boolean] `true` and `off` to [RowValue.Boolean] `false`.
     * Does not differentiate by case of the input.
     */
    object OnOffType: FieldParser() {
        override val function: (String) -> RowValue.Boolean = { input ->
            when {
                // toLowerCase uses the default locale, so case folding of non-ASCII letters can
                // differ by platform locale.
                input.toLowerCase() == "on"  -> RowValue.Boolean(true)
                input.toLowerCase() == "off" -> RowValue.Boolean(false)
                else                         -> throw ParserException("The input string of [$input] was neither 'on' or 'off'")
            }
        }
    }

    /**
     * Will parse the input string into a [RowValue.Double] object via [java.lang.Double.parseDouble]
     */
    object DoubleType: FieldParser() {
        override val function: (String) -> RowValue.Double = { input ->
            try {
                RowValue.Double(input.toDouble())
            } catch (e: NumberFormatException) {
                throw ParserException("Encountered a NumberFormatException when attempting to parse [$input] into a Double", e)
            }
        }
    }

    /**
     * Will convert any non-blank input strings to a simple [String] output via [RowValue.String]
     */
    object StringType: FieldParser() {
        override val function: (String) -> RowValue.String = { input ->
            if (input.isBlank()) {
                throw ParserException("Encountered a blank String value when parsing an IField with a StringType parser")
            } else {
                RowValue.String(input)
            }
        }
    }

    /**
     * Will convert any input string to objects of "yes" to [RowValue.Boolean] `true` and `no` to [RowValue.Boolean] `false`.
     * Does not differentiate by case of the input.
     */
    object YesNoType: FieldParser() {
        override val function: (String) -> RowValue.Boolean = { input ->
            when {
                input.toLowerCase() == "yes"  -> RowValue.Boolean(true)
                input.toLowerCase() == "no" -> RowValue.Boolean(false)
                else                         -> throw ParserException("The input string of [$input] was neither 'yes' or 'no'")
            }
        }
    }

    /**
     * Will take in an input string as a [Double] value representing a byte count, and will divide by [byteToMebibyte]
     */
    object ByteToMebibyte: FieldParser() {
        private const val byteToMebibyte = 1_048_576 // 1 MiB
        override val function: (String) -> RowValue.Double = { input ->
            try {
                // Division happens in Double, so a partial mebibyte is kept: "1572864" gives 1.5,
                // and "512" gives 0.00048828125.
                RowValue.Double(input.toDouble() / byteToMebibyte)
            } catch (e: NumberFormatException) {
                throw ParserException("Encountered a NumberFormatException when attempting to parse [$input] into a Mebibyte", e)
            }
        }
    }
}
