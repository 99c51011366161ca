/*
 * Models a metric's declared data type as a sealed hierarchy: the five plain kinds are singletons,
 * while Enum and DelimitedString carry their valid values or delimiter.
 */
package com.garterel.exuno.definition

import com.garterel.exuno.common.ExUnoDataType

/**
 * The data type a metric definition declares, with the details enum and delimited-string
 * metrics need.
 */
sealed class DataType {
    object String : DataType()
    object Integer : DataType()
    object Float : DataType()
    object Boolean : DataType()
    object Counter : DataType()
    class Enum(val definition: ExUnoEnumDefinition) : DataType()
    class DelimitedString(val delimiter: kotlin.String) : DataType()

    /**
     * The when needs no else branch because the class is sealed; a new subtype will not compile
     * until it is mapped here.
     */
    fun toExUnoDataType(): ExUnoDataType = when (this) {
        String -> ExUnoDataType.STRING
        Integer -> ExUnoDataType.INTEGER
        Float -> ExUnoDataType.FLOAT
        Boolean -> ExUnoDataType.BOOLEAN
        Counter -> ExUnoDataType.COUNTER
        is Enum -> ExUnoDataType.ENUM
        is DelimitedString -> ExUnoDataType.DELIMITED_STRING
    }
}

class ExUnoEnumDefinition(val validValues: Set<String>)
