package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser
import com.garterel.ibm.svc.conversion.RowValue

/**
 * The set of commands is closed: each subclass supplies its executable, its parameters, its output
 * parser and the fields its output can contain.
 */
sealed class Command(
        fieldList : Collection<IParseableField>
) {

    companion object {
        /**
         * This is the ASCII unit separator, a control character unlikely to appear inside field
         * text, so column splitting stays unambiguous.
         */
        const val DELIMITER = '\u001F'
    }

    /**
     * Keyed by header so parsed columns can be looked up by name. If two fields share a header,
     * the later one in the list replaces the earlier.
     */
    val fields: Map<String, IParseableField> = fieldList.map { it.header to it }.toMap()

    sealed class Parameter {
        abstract val text: String

        object Delimiter : Parameter() {
            /**
             * The delimiter is wrapped in single quotes so a shell passes the control character
             * through as one literal argument.
             */
            override val text = "-delim '$DELIMITER'"
        }

        object Alert : Parameter() {
            override val text = "-alert yes"
        }

        object NonExpired : Parameter() {
            override val text = "-expired no"
        }

        object WithoutMessage : Parameter() {
            override val text = "-message no"
        }

        object IOStatsPrefix : Parameter() {
            override val text = "-prefix /dumps/iostats"
        }

        object Bytes : Parameter() {
            override val text = "-bytes"
        }

        // Renders as a bare number with no flag, so it acts as a positional argument.
        class Id(private val id: Int) : Parameter() {
            override val text = "$id"
        }
    }

    interface IParseableField : IField {
        val fieldParser: FieldParser
    }

    /**
     * The enum values are passed to the superclass constructor, so the field map is built from
     * every declared field in declaration order.
     */
    object EventLog : Command(Fields.values().toList()) {
        override val executable = "lseventlog"

        override val parameters = listOf(
                Parameter.Delimiter,
                Parameter.Alert,
                Parameter.NonExpired,
                Parameter.WithoutMessage
        )

        override val outputParser = OutputParser.Table

        /**
         * Each header must match the column name in the command's output exactly, or that column
         * has no parser.
         */
        enum class Fields : IParseableField {
            SequenceNumber {
                override val header = "sequence_number"
                override val fieldParser = FieldParser.IntType
            },
            LastTimestamp {
                override val header = "last_timestamp"
                override val fieldParser = FieldParser.StringType
            },
            ObjectType {
                override val header = "object_type"
                override val fieldParser = FieldParser.StringType
            },
            ObjectId {
                override val header = "object_id"
                override val fieldParser = FieldParser.BigIntegerType
            },
            ObjectName {
                override val header = "object_name"
                override val fieldParser = FieldParser.StringType
            },
            CopyId {
                override val header = "copy_id"
                override val fieldParser = FieldParser.IntType
            },
            Status {
                override val header = "status"
                override val fieldParser = FieldParser.StringType
            },
            Fixed {
                override val header = "fixed"
                override val fieldParser = FieldParser.YesNoType
            },
            EventId {
                override val header = "event_id"
                override val fieldParser = FieldParser.StringType
            },
            ErrorCode {
                override val header = "error_code"
                override val fieldParser = FieldParser.StringType
            },
            Description {
                override val header = "description"
                override val fieldParser = FieldParser.StringType
            }
        }
    }

    object IOStatisticsDump : Command(Fields.values().toList()) {
        override val executable = "lsdumps"

        override val parameters = listOf(
                Parameter.Delimiter,
                Parameter.IOStatsPrefix
        )

        override val outputParser = OutputParser.Table

        enum class Fields : IParseableField {
            Id {
                override val header = "id"
                override val fieldParser = FieldParser.IntType
            },
            Filename {
                override val header = "filename"
                override val fieldParser = FieldParser.StringType
            }
        }
    }

    abstract val executable : String
    abstract val parameters : List<Parameter>

    abstract val outputParser : OutputParser

    /**
     * The command itself is passed along so the parser can reach its field map when converting
     * each column.
     */
    fun parse(commandString: String, stdOut: String): List<Map<String, RowValue>> = outputParser.parse(this, commandString, stdOut)

    // Hash of the executable and its parameters joined by spaces
    override fun hashCode(): Int = (listOf(executable) + parameters).joinToString(" ").hashCode()
}
