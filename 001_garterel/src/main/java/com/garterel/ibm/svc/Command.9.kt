package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Each subclass passes its own Fields enum values to this constructor, so `fields` lists every
 * column in enum declaration order. Adding an enum constant is enough to have it parsed.
 */
sealed class Command (
    val fields: Collection<Command.IParseableField>
)
{
    /**
     * The executable in SVC.
     */
    abstract val executable : String

    /**
     * Type that defines parameters accepted by an executable.
     *
     * This differs from the [IField] interface in that Parameter does no
     * validation or parsing of the data set to it.
     */
    sealed class Parameter {
        /** Delimiter for the output columns */
        object Delimiter : Parameter()

        /** Sets all units returned to bytes */
        object Bytes : Parameter()
    }

    /**
     * All parameters recognized by an executable command.
     */
    abstract val parameters : List<Parameter>

    /**
     * The output parser expected back from the command
     */
    abstract val outputParser: OutputParser

    /**
     * A field returned from the SVC commands along with associated metadata
     * to convert the string value from the source
     */
    interface IParseableField : IField {
        /**
         * Expected field type to parse
         */
        val fieldParser : FieldParser
    }

    /**
     * Thin provisioning disk usage
     */
    object ThinProvisionedVirtualDiskCopies : Command(Fields.values().toList()) {
        /**
         * Each header must match the column name printed by lssevdiskcopy exactly, because the
         * header is how a value is tied to its field. Renaming a constant is harmless, but
         * changing a header string breaks the match.
         */
        enum class Fields : IParseableField {
            VirtualDiskId {
                override val header: String = "vdisk_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskName {
                override val header: String = "vdisk_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CopyId {
                override val header: String = "copy_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            ManagedDiskGroupId {
                override val header: String = "mdisk_grp_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            ManagedDiskGroupName {
                override val header: String = "mdisk_grp_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Capacity {
                override val header: String = "capacity"
                // ByteToMebibyte expects a byte count, which is why Parameter.Bytes is requested
                // for this command.
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            UsedCapacity {
                override val header: String = "used_capacity"
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            RealCapacity {
                override val header: String = "real_capacity"
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            FreeCapacity {
                override val header: String = "free_capacity"
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            /**
             * Overallocation, warning and grainsize are parsed as LongType, and no unit conversion
             * is applied to them.
             */
            Overallocation {
                override val header: String = "overallocation"
                override val fieldParser: FieldParser = FieldParser.LongType
            },
            /**
             * autoexpand is parsed with OnOffType, while the copy flags below use YesNoType. Each
             * flag must use the parser that matches the vocabulary of its column.
             */
            AutomaticExpansion {
                override val header: String = "autoexpand"
                override val fieldParser: FieldParser = FieldParser.OnOffType
            },
            WarningLevel {
                override val header: String = "warning"
                override val fieldParser: FieldParser = FieldParser.LongType
            },
            GrainSize {
                override val header: String = "grainsize"
                override val fieldParser: FieldParser = FieldParser.LongType
            },
            SpaceEfficientCopy {
                override val header: String = "se_copy"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            CompressedCopy {
                override val header: String = "compressed_copy"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            UncompressedUsedCapacity {
                override val header: String = "uncompressed_used_capacity"
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            /**
             * The parent group id uses BigIntegerType while mdisk_grp_id uses IntType, so the two
             * ids are not parsed the same way.
             */
            ParentManagedDiskGroupId {
                override val header: String = "parent_mdisk_grp_id"
                override val fieldParser: FieldParser = FieldParser.BigIntegerType
            },
            ParentManagedDiskGroupName {
                override val header: String = "parent_mdisk_grp_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Encrypt {
                override val header: String = "encrypt"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            ;
        }

        override val executable: String = "lssevdiskcopy"
        /**
         * Parameter.Bytes is requested so that size columns arrive as raw byte counts. The
         * ByteToMebibyte fields depend on that unit and would be wrong if it were dropped. For
         * example, a capacity of 1073741824 bytes becomes 1024 MiB.
         */
        override val parameters: List<Command.Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        /**
         * The command output is parsed as a table, with Parameter.Delimiter setting the column
         * separator.
         */
        override val outputParser: OutputParser = OutputParser.Table
    }

    /**
     * Virtual disk copy information
     */
    object VirtualDiskCopies : Command(Fields.values().toList()) {
        /**
         * These headers must match the column names printed by lsvdiskcopy. Several names are
         * shared with ThinProvisionedVirtualDiskCopies, but the two enums are separate types and
         * are maintained independently.
         */
        enum class Fields : IParseableField {
            VirtualDiskId {
                override val header: String = "vdisk_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskName {
                override val header: String = "vdisk_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CopyId {
                override val header: String = "copy_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            Status {
                override val header: String = "status"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            /**
             * The sync column is parsed as a yes/no flag.
             */
            Synchronized {
                override val header: String = "sync"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            Primary {
                override val header: String = "primary"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            ManagedDiskGroupId {
                override val header: String = "mdisk_grp_id"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            ManagedDiskGroupName {
                override val header: String = "mdisk_grp_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            /**
             * Capacity is the only size column here, and it depends on Parameter.Bytes being
             * passed.
             */
            Capacity {
                override val header: String = "capacity"
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            Type {
                override val header: String = "type"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            SpaceEfficientCopy {
                override val header: String = "se_copy"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            /**
             * easy_tier is an on/off flag, while easy_tier_status is kept as a free-form string.
             */
            EasyTier {
                override val header: String = "easy_tier"
                override val fieldParser: FieldParser = FieldParser.OnOffType
            },
            EasyTierStatus {
                override val header: String = "easy_tier_status"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CompressedCopy {
                override val header: String = "compressed_copy"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            /**
             * The parent group id uses BigIntegerType, matching the same field in
             * ThinProvisionedVirtualDiskCopies.
             */
            ParentManagedDiskGroupId {
                override val header: String = "parent_mdisk_grp_id"
                override val fieldParser: FieldParser = FieldParser.BigIntegerType
            },
            ParentManagedDiskGroupName {
                override val header: String = "parent_mdisk_grp_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            Encrypt {
                override val header: String = "encrypt"
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            ;
        }

        override val executable: String = "lsvdiskcopy"
        /**
         * Both parameters are requested so that Capacity is in bytes and the output is delimited
         * for OutputParser.Table.
         */
        override val parameters: List<Command.Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        override val outputParser: OutputParser = OutputParser.Table
    }
}
