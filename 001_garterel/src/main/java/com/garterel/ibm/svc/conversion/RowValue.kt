/*
 * Wraps one row cell as one of six typed variants, so callers can handle every kind with an
 * exhaustive when.
 */
package com.garterel.ibm.svc.conversion

sealed class RowValue {

    data class BigInteger(val value: java.math.BigInteger) : RowValue()

    /**
     * Nested names shadow Kotlin's own types inside this class, so the fields use fully qualified
     * kotlin types.
     */
    data class Boolean(val value: kotlin.Boolean) : RowValue()

    data class Int(val value: kotlin.Int) : RowValue()

    data class Long(val value: kotlin.Long) : RowValue()

    data class Double(val value: kotlin.Double) : RowValue()

    data class String(val value: kotlin.String) : RowValue()

}
