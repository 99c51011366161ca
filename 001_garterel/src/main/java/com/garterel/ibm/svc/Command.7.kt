package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Each subclass passes the fields it can parse to this constructor; an object that passes nothing
 * uses the empty set.
 */
sealed class Command(fields: Collection<IParseableField> = setOf()) {
    // region Command Properties

    abstract val executable: String

    // endregion

    // region System Commands

    object SystemStats : Command() {
        /**
         * The enum has no constants, so this command declares no parseable fields.
         */
        enum class Fields : IParseableField { }
    }

    /**
     * This command only checks that a shell session works, so it declares no fields to parse.
     */
    object TestConnection : Command(emptyList()) {
        /**
         * The dollar sign is escaped so Kotlin does not interpolate it and the remote shell
         * expands it instead.
         */
        override val executable: String = "pwd; echo \$BASH_VERSION"

        override val parameters: List<Parameter> = emptyList()

        // The test connection output has no parser; requesting one fails.
        override val outputParser by lazy { TODO() }
    }

    /**
     * Every constant of Fields is passed in declaration order, so adding a constant adds it to
     * what is parsed.
     */
    object SystemIp : Command(Fields.values().toList()) {
        override val executable: String = "lssystemip"

        override val parameters: List<Parameter> = listOf(
            Parameter.Delimiter
        )

        /**
         * The output is read as a table whose column headers must match the header values below.
         */
        override val outputParser: OutputParser = OutputParser.Table

        enum class Fields : IParseableField {
            ClusterId {
                // Each header must match the column name in the command output exactly, including
                // case.
                override val header: String = "cluster_id"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            ClusterName {
                override val header: String = "cluster_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Location {
                override val header: String = "location"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            PortId {
                override val header: String = "port_id"
                // The port column is read as an integer; a value that is not numeric goes to the
                // integer parser.
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IPv4Address {
                // This header is spelled with uppercase letters, unlike most headers here, and
                // must keep that spelling.
                override val header: String = "IP_address"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            SubnetMask{
                override val header: String = "subnet_mask"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Gateway {
                override val header: String = "gateway"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            IPv6Address {
                override val header: String = "IP_address_6"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Gateway6 {
                override val header: String = "gateway_6"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Prefix6 {
                override val header: String = "prefix_6"
                override val fieldParser: FieldParser = FieldParser.StringType
            }
        }
    }

    // endregion

    // region Virtual Disk

    object VirtualDisk : Command(Fields.values().toList()) {
        override val executable: String = "lsvdisk"

        /**
         * Both the delimiter and the bytes parameter are passed, so capacity arrives in bytes.
         */
        override val parameters: List<Parameter> = listOf(
            Parameter.Delimiter,
            Parameter.Bytes
        )

        override val outputParser: OutputParser = OutputParser.Table

        enum class Fields : IParseableField {
            Id {
                override val header: String = "id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            Name {
                override val header: String = "name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            IOGroupsId {
                override val header: String = "IO_group_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IOGroupsName {
                override val header: String = "IO_group_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Status {
                override val header: String = "status"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Capacity {
                override val header: String = "capacity"
                // Capacity is given in bytes and converted to mebibytes; for example, 1073741824
                // bytes becomes 1024 mebibytes.
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            FlashCopyId {
                // Copy ids are kept as strings, while the remote copy id below is parsed as an
                // integer.
                override val header: String = "FC_id"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            FlashCopyName {
                override val header: String = "FC_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            RemoteCopyId {
                override val header: String = "RC_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            RemoteCopyName {
                override val header: String = "RC_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            VirtualDiskUniqueId {
                override val header: String = "vdisk_UID"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            FlashCopyMapCount {
                override val header: String = "fc_map_count"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            FastWriteState {
                override val header: String = "fast_write_state"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            ThinProvisionedCopyCount {
                override val header: String = "se_copy_count"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            ChangeVolume {
                override val header: String = "RC_change"
                // The yes and no columns are parsed as yes/no values, not kept as raw strings.
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            CompressedCopyCount {
                override val header: String = "compressed_copy_count"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            Encrypt {
                override val header: String = "encrypt"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            Function {
                override val header: String = "function"
                override val fieldParser: FieldParser = FieldParser.StringType
            }
        }
    }

    // endregion

    // region Interfaces

    interface IParseableField : IField {
        /**
         * Each field carries its own parser, so changing the type of a column needs only its entry
         * to change.
         */
        val fieldParser: FieldParser
    }

    // endregion
}
