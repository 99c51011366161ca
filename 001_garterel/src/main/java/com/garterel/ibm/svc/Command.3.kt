package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Each subclass passes its own field list, and fieldHeaders keeps that order. For an enum this is
 * declaration order, so reordering entries reorders the headers.
 */
sealed class Command(private val commandFields: Collection<IField>) {

    companion object {
        /**
         * The command output is split on this character, so it must never appear inside a field
         * value.
         */
        const val DELIMITER_CHAR = "!"
    }

    /**
     * Subclasses override these abstract values. They are unset while this base constructor runs,
     * so only constructor arguments such as commandFields may be read during base initialisation.
     */
    abstract val executable: String

    abstract val parameters: List<Parameter>

    abstract val outputParser: OutputParser

    /**
     * This is computed once at construction from the constructor argument. It is not tied to the
     * overridden outputParser.
     */
    val fieldHeaders: List<String> = commandFields.map { it.header }

    /**
     * For Node this gives the class name followed by "lsnode -delim !".
     */
    override fun toString(): String {
        return "$javaClass - $executable ${parameters.joinToString(" ") { it.parameter }}"
    }

    /*
    Sealed Class Section
     */

    sealed class Parameter(val parameter: String) {
        object Delimiter: Parameter("-delim $DELIMITER_CHAR")
        /**
         * The value is written as a plain decimal, so Start(1500) becomes "-start 1500".
         */
        data class Start(val epochMs: Long): Parameter("-start $epochMs")
        data class NodeId(val nodeId: Int): Parameter("-node $nodeId")
        /**
         * The filter text goes in unquoted, so a value with spaces becomes several words on the
         * command line.
         */
        data class Filtered(val filter: String): Parameter("-filtervalue $filter")
        data class Object(private val objectParameter: String): Parameter("-object $objectParameter")
    }

    /*
    Singleton Section
     */

    object Node : Command(Fields.values().toList()) {
        override val executable: String = "lsnode"

        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)

        override val outputParser: OutputParser = OutputParser.Table

        /**
         * Each header must match the column name in the command output exactly, case included, for
         * example "WWNN".
         */
        enum class Fields : IParseableField {
            Id {
                override val header: String = "id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            Name {
                override val header: String = "name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            UpsSerialNumber {
                override val header: String = "UPS_serial_number"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Wwnn {
                override val header: String = "WWNN"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Status {
                override val header: String = "status"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            IoGroupId {
                override val header: String = "IO_group_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IoGroupName {
                override val header: String = "IO_group_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            ConfigNode {
                override val header: String = "config_node"
                // This column holds yes/no text, so it uses the yes/no parser rather than the
                // string parser.
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            UpsUniqueId {
                override val header: String = "UPS_unique_id"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Hardware {
                override val header: String = "hardware"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            IscsiName {
                override val header: String = "iscsi_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            IscsiAlias {
                override val header: String = "iscsi_alias"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            PanelName {
                override val header: String = "panel_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            EnclosureId {
                override val header: String = "enclosure_id"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CanisterId {
                override val header: String = "canister_id"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            EnclosureSerialNumber {
                override val header: String = "enclosure_serial_number"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            SiteId {
                override val header: String = "site_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            SiteName {
                override val header: String = "site_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            }
        }
    }

    object NodeStats : Command(Fields.values().toList()) {
        override val executable: String = "lsnodestats"

        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)

        /**
         * The statistic-name column and the node identity columns are given to the parser
         * separately from the full field list.
         */
        override val outputParser: OutputParser = OutputParser.StatsTable(
                statNameField = Fields.StatName,
                nodeInfoFields = listOf(
                        Fields.NodeId,
                        Fields.NodeName
                ))
    }

    /*
    Interface Section
     */

    interface IParseableField: IField {
        /**
         * This pairs a field's header with the parser used to convert that column's raw text.
         */
        val fieldParser: FieldParser
    }

}
