/*
 * Describes each storage command the program can run and how to read its text output. Command is a
 * sealed hierarchy in which every subtype names an executable, a list of Parameter texts, an
 * OutputParser and an enum of IParseableField entries. Each field entry ties an output column
 * header to a FieldParser. The base constructor turns that enum into the fields map keyed by
 * header. parse hands the command itself, the command string and the captured stdout to the output
 * parser, and gets back a list of maps from String to RowValue. hashCode and toString both rebuild
 * text from the executable and the parameter texts joined by single spaces.
 */
package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.FieldParser.BigIntegerType
import com.garterel.ibm.svc.conversion.FieldParser.ByteToMebibyte
import com.garterel.ibm.svc.conversion.FieldParser.IntType
import com.garterel.ibm.svc.conversion.FieldParser.StringType
import com.garterel.ibm.svc.conversion.FieldParser.YesNoType
import com.garterel.ibm.svc.conversion.OutputParser.Table

/**
 * Each subtype passes its own Fields enum here, written as Fields.values().toList(), so a
 * command's field set is fixed when that subtype is first initialised. TestConnection passes an
 * empty list instead.
 */
sealed class Command(
        fieldList : Collection<IParseableField>
) {

    companion object {
        /**
         * This is the ASCII unit separator control character. It is spliced into
         * Parameter.Delimiter's text, so every command that lists Delimiter asks for columns
         * separated by this one character, and the character is defined only here.
         */
        const val DELIMITER = '\u001F'
    }

    /**
     * Maps each output column header to its field definition. toMap keeps the last pair for a
     * repeated key, so if two entries in one enum shared a header, the later one in enum order
     * would silently replace the earlier. Keep headers unique within each Fields enum. For
     * TestConnection the list is empty, and so is this map. It is computed in the base constructor
     * from the argument alone, so it does not read any subtype property, none of which is assigned
     * yet at that point.
     */
    val fields: Map<String, IParseableField> = fieldList.map { it.header to it }.toMap()

    /**
     * Type that defines parameters accepted by an executable.
     *
     * This differs from the [IField] interface in that Parameter does no
     * validation or parsing of the data set to it.
     */
    sealed class Parameter {
        // This is the exact fragment a parameter contributes. hashCode and toString place these
        // fragments after the executable in list order, separated by single spaces, so reordering
        // a parameters list changes both results.
        abstract val text: String

        /** Delimiter for the output columns */
        object Delimiter : Parameter() {
            /**
             * Renders as -delim, a space, then the separator wrapped in single quotes, with the
             * control character between the quotes. Every command in this file except
             * TestConnection lists this parameter, and always as the first entry of its list.
             */
            override val text = "-delim '$DELIMITER'"
        }

        // Alert, NonExpired and WithoutMessage are used only by EventLog. Each is a fixed flag and
        // value pair that takes no input, so a different value would need another Parameter rather
        // than an argument.
        object Alert : Parameter() {
            override val text = "-alert yes"
        }

        // Renders as -expired no. The value is hard-coded in the text, in the same way as -alert
        // yes above and -message no below.
        object NonExpired : Parameter() {
            override val text = "-expired no"
        }

        object WithoutMessage : Parameter() {
            override val text = "-message no"
        }

        object IOStatsPrefix : Parameter() {
            /**
             * The path after -prefix is fixed text, not an argument. IOStatisticsDump is the only
             * command here that lists this parameter.
             */
            override val text = "-prefix /dumps/iostats"
        }

        /** Sets all units returned to bytes */
        object Bytes : Parameter() {
            /**
             * Every command in this file that declares a ByteToMebibyte field also lists Bytes,
             * and no command without such a field lists it. Those commands are ManagedDiskGroup,
             * System, VirtualDisk, VirtualDiskCapacities, VirtualDiskAnalysis and both copy
             * commands. Keep the two in step when adding a size column to a command.
             */
            override val text = "-bytes"
        }

        // Contributes the bare number with no flag, so where it sits in the parameters list
        // decides where the number appears; VirtualDiskCapacities puts it last. Id is a plain
        // class rather than a data class. Two Id objects built from the same number are therefore
        // not equal, and VirtualDiskCapacities compares its diskId directly instead.
        class Id(private val id: Int) : Parameter() {
            /**
             * The text is the id's decimal form, so Id(12).text is "12". A negative id keeps its
             * sign: Id(-1) gives "-1".
             */
            override val text = "$id"
        }

        // These four are data classes, so their equals and hashCode follow the wrapped value. Each
        // renders as its flag, a space and the value's string form. For example, Start(1000) gives
        // -start 1000 and NodeId(2) gives -node 2.
        data class Start(val epochMs: Long): Parameter() { override val text = "-start $epochMs" }
        data class NodeId(val nodeId: Int): Parameter() { override val text = "-node $nodeId" }
        // The filter text follows -filtervalue exactly as given; Filtered("name=a") yields
        // -filtervalue name=a.
        data class Filtered(val filter: String): Parameter() { override val text = "-filtervalue $filter" }
        // objectParameter is private, unlike the other data class properties here. As a primary
        // constructor property it still takes part in the generated equals, hashCode and toString.
        data class Object(private val objectParameter: String): Parameter() { override val text = "-object $objectParameter" }
    }

    /**
     * A field returned from the SVC commands along with associated metadata
     * to convert the string value from the source
     */
    interface IParseableField : IField {
        /**
         * Expected field type to parse
         */
        val fieldParser: FieldParser
    }

    /**
     * Runs lseventlog with four flags and reads the output with OutputParser.Table against eleven
     * field entries. EventLog is an object, so equality is by identity. Its hash is computed from
     * the executable and the flag texts below.
     */
    object EventLog : Command(Fields.values().toList()) {
        override val executable = "lseventlog"

        /**
         * The texts follow this order. After the class name, toString for EventLog therefore ends
         * in lseventlog -delim '<separator>' -alert yes -expired no -message no.
         */
        override val parameters = listOf(
                Parameter.Delimiter,
                Parameter.Alert,
                Parameter.NonExpired,
                Parameter.WithoutMessage
        )

        override val outputParser = OutputParser.Table

        /**
         * Each constant overrides header and fieldParser in its own body, so each is an anonymous
         * subclass of the enum. The header must match the output's column name exactly, case
         * included, because the fields map is keyed on that string.
         */
        enum class Fields : IParseableField {
            SequenceNumber {
                override val header = "sequence_number"
                override val fieldParser = FieldParser.IntType
            },
            LastTimestamp {
                override val header = "last_timestamp"
                // last_timestamp is kept as text by StringType; no date conversion is declared for
                // it here.
                override val fieldParser = FieldParser.StringType
            },
            ObjectType {
                override val header = "object_type"
                override val fieldParser = FieldParser.StringType
            },
            ObjectId {
                override val header = "object_id"
                // object_id is read with BigIntegerType, while sequence_number and copy_id in this
                // enum use IntType.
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
                // fixed is the one YesNoType column of this command; every other non-numeric
                // column stays as text.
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

    /**
     * Runs lsdumps with the delimiter and the fixed -prefix from IOStatsPrefix. It reads the
     * result as a Table with two columns, an integer id and a text filename.
     */
    object IOStatisticsDump : Command(Fields.values().toList()) {
        override val executable = "lsdumps"

        /**
         * Only two parameters are listed, so toString ends in lsdumps -delim '<separator>' -prefix
         * /dumps/iostats.
         */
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

    /**
     * Runs lsmdiskgrp with the delimiter and -bytes, and reads a Table against 28 field entries.
     * The size columns among them use ByteToMebibyte, paired with the -bytes flag.
     */
    object ManagedDiskGroup : Command(Fields.values().toList()) {
        override val executable: String = "lsmdiskgrp"
        override val parameters: List<Parameter> = listOf(
                Parameter.Delimiter,
                Parameter.Bytes
        )

        /**
         * Table here is OutputParser.Table, brought in by the nested import at the top. It is the
         * same member the other commands name with the OutputParser prefix.
         */
        override val outputParser: OutputParser = Table

        enum class Fields : IParseableField {

            Id {
                override val header: String = "id"
                // This enum reaches the FieldParser members through the nested imports (IntType,
                // StringType, ByteToMebibyte and so on) instead of the FieldParser prefix. They
                // are the same members either way.
                override val fieldParser: FieldParser = IntType
            },
            Name {
                override val header: String = "name"
                override val fieldParser: FieldParser = StringType
            },
            Status {
                override val header: String = "status"
                override val fieldParser: FieldParser = StringType
            },
            ManagedDiskCount {
                override val header: String = "mdisk_count"
                override val fieldParser: FieldParser = IntType
            },
            VirtualDiskCount {
                override val header: String = "vdisk_count"
                override val fieldParser: FieldParser = IntType
            },
            Capacity {
                override val header: String = "capacity"
                // capacity, free_capacity, virtual_capacity, used_capacity, real_capacity, the
                // three compression sizes and child_mdisk_grp_capacity all use ByteToMebibyte.
                // Counts and extent_size stay on IntType.
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            ExtentSize {
                override val header: String = "extent_size"
                override val fieldParser: FieldParser = IntType
            },
            FreeCapacity {
                override val header: String = "free_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            VirtualCapacity {
                override val header: String = "virtual_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            UsedCapacity {
                override val header: String = "used_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            RealCapacity {
                override val header: String = "real_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            Overallocation {
                override val header: String = "overallocation"
                // overallocation and warning are IntType here. ThinProvisionedVirtualDiskCopies
                // reads the same two headers with LongType.
                override val fieldParser: FieldParser = IntType
            },
            Warning {
                override val header: String = "warning"
                override val fieldParser: FieldParser = IntType
            },
            EasyTier {
                override val header: String = "easy_tier"
                override val fieldParser: FieldParser = StringType
            },
            EasyTierStatus {
                override val header: String = "easy_tier_status"
                override val fieldParser: FieldParser = StringType
            },
            CompressionActive {
                override val header: String = "compression_active"
                // compression_active is YesNoType in this command but StringType in System. The
                // same header is not parsed the same way across commands, so check each enum
                // before assuming a value type.
                override val fieldParser: FieldParser = YesNoType
            },
            CompressionVirtualCapacity {
                override val header: String = "compression_virtual_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            CompressionCompressedCapacity {
                override val header: String = "compression_compressed_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            CompressionUncompressedCapacity {
                override val header: String = "compression_uncompressed_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            ParentManagedDiskGroupId {
                override val header: String = "parent_mdisk_grp_id"
                // parent_mdisk_grp_id uses BigIntegerType here, as it does in both disk copy
                // commands. The plain id of this command uses IntType.
                override val fieldParser: FieldParser = BigIntegerType
            },
            ParentManagedDiskGroupName {
                override val header: String = "parent_mdisk_grp_name"
                override val fieldParser: FieldParser = StringType
            },
            ChildManagedDiskGroupCount {
                override val header: String = "child_mdisk_grp_count"
                // child_mdisk_grp_count is also BigIntegerType, whereas mdisk_count and
                // vdisk_count above are IntType.
                override val fieldParser: FieldParser = BigIntegerType
            },
            ChildManagedDiskGroupCapacity {
                override val header: String = "child_mdisk_grp_capacity"
                override val fieldParser: FieldParser = ByteToMebibyte
            },
            Type {
                override val header: String = "type"
                override val fieldParser: FieldParser = StringType
            },
            Encrypt {
                override val header: String = "encrypt"
                // encrypt is kept as text here. VirtualDisk, ThinProvisionedVirtualDiskCopies and
                // VirtualDiskCopies read their encrypt columns with YesNoType.
                override val fieldParser: FieldParser = StringType
            },
            OwnerType {
                override val header: String = "owner_type"
                override val fieldParser: FieldParser = StringType
            },
            SiteId {
                override val header: String = "site_id"
                override val fieldParser: FieldParser = IntType
            },
            SiteName {
                override val header: String = "site_name"
                override val fieldParser: FieldParser = StringType
            }

        }
    }

    /**
     * Runs lsnode with only the delimiter and no -bytes; none of its 18 field entries uses
     * ByteToMebibyte. The output is read as a Table.
     */
    object Node : Command(Fields.values().toList()) {
        override val executable: String = "lsnode"

        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)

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
            UpsSerialNumber {
                // Headers keep the output's exact spelling, including upper case such as UPS_,
                // WWNN and IO_. Keys in the fields map are compared as exact strings, so
                // "ups_serial_number" would not match this entry.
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
                // config_node is the only YesNoType column of this command.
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
                // enclosure_id and canister_id are kept as text with StringType, unlike id and
                // IO_group_id, which are read as integers.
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

    /**
     * Runs lsnodestats with the delimiter and reads it with StatsTable rather than Table. The
     * parser is told which entry holds the statistic name and which entries to group by.
     */
    object NodeStats : Command(Fields.values().toList()) {
        override val executable: String = "lsnodestats"

        /**
         * No -bytes here; none of this command's field entries uses ByteToMebibyte.
         */
        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)

        /**
         * statNameField and groupByFields are passed as enum entries rather than header strings.
         * Changing a header below therefore changes what the parser receives without touching this
         * call. The grouping list names node_id first and node_name second.
         */
        override val outputParser: OutputParser = OutputParser.StatsTable(
                statNameField = Fields.StatName,
                groupByFields = listOf(
                        Fields.NodeId,
                        Fields.NodeName
                ))

        enum class Fields : IParseableField {
            NodeId {
                override val header = "node_id"
                // The node id is parsed as an integer because it is the key that
                // OutputParser.StatsTable groups rows by.
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            NodeName {
                // node_name is the second grouping entry handed to StatsTable above, and it stays
                // as text.
                override val header = "node_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            StatName {
                // StatName, StatCurrent, StatPeak and StatPeakTime are the per-row columns the
                // StatsTable parser repeats under one node_id. The other entries are the keys those
                // rows turn into.
                override val header = "stat_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            StatCurrent {
                override val header = "stat_current"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            StatPeak {
                override val header = "stat_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            StatPeakTime {
                override val header = "stat_peak_time"
                // stat_peak_time is kept as text, while stat_current and stat_peak above are read
                // as integers.
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CompressionCpuPc {
                // Every entry from here to the end of this enum uses IntType.
                override val header = "compression_cpu_pc"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CpuPc {
                override val header = "cpu_pc"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            FcMb {
                override val header = "fc_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            FcIo {
                override val header = "fc_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            SasMb {
                override val header = "sas_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            SasIo {
                override val header = "sas_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IscsiMb {
                override val header = "iscsi_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IscsiIo {
                override val header = "iscsi_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            WriteCachePc {
                override val header = "write_cache_pc"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            TotalCachePc {
                override val header = "total_cache_pc"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskMb {
                override val header = "vdisk_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskIo {
                override val header = "vdisk_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskMs {
                override val header = "vdisk_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolMb {
                // Entries named Pool carry mdisk_ headers; PoolMb is "mdisk_mb". The enum name and
                // the header need not agree, because only the header string is used as the key in
                // fields.
                override val header = "mdisk_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolIo {
                override val header = "mdisk_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolMs {
                override val header = "mdisk_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveMb {
                override val header = "drive_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveIo {
                override val header = "drive_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveMs {
                override val header = "drive_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRMb {
                override val header = "vdisk_r_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRIo {
                override val header = "vdisk_r_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRMs {
                override val header = "vdisk_r_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWMb {
                override val header = "vdisk_w_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWIo {
                override val header = "vdisk_w_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWMs {
                override val header = "vdisk_w_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRMb {
                override val header = "mdisk_r_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRIo {
                override val header = "mdisk_r_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRMs {
                override val header = "mdisk_r_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWMb {
                override val header = "mdisk_w_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWIo {
                override val header = "mdisk_w_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWMs {
                override val header = "mdisk_w_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRMb {
                override val header = "drive_r_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRIo {
                override val header = "drive_r_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRMs {
                override val header = "drive_r_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWMb {
                override val header = "drive_w_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWIo {
                override val header = "drive_w_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWMs {
                override val header = "drive_w_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkMb {
                override val header = "iplink_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkIo {
                override val header = "iplink_io"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkCompMb {
                override val header = "iplink_comp_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudUpMb {
                override val header = "cloud_up_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudUpMs {
                override val header = "cloud_up_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudDownMb {
                override val header = "cloud_down_mb"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudDownMs {
                override val header = "cloud_down_ms"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CompressionCpuPcPeak {
                // The _peak entries repeat the statistic list above with a _peak suffix; cpu_pc
                // and cpu_pc_peak are separate entries with separate headers.
                override val header = "compression_cpu_pc_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CpuPcPeak {
                override val header = "cpu_pc_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            FcMbPeak {
                override val header = "fc_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            FcIoPeak {
                override val header = "fc_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            SasMbPeak {
                override val header = "sas_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            SasIoPeak {
                override val header = "sas_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IscsiMbPeak {
                override val header = "iscsi_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IscsiIoPeak {
                override val header = "iscsi_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            WriteCachePcPeak {
                override val header = "write_cache_pc_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            TotalCachePcPeak {
                override val header = "total_cache_pc_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskMbPeak {
                override val header = "vdisk_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskIoPeak {
                override val header = "vdisk_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskMsPeak {
                override val header = "vdisk_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolMbPeak {
                override val header = "mdisk_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolIoPeak {
                override val header = "mdisk_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolMsPeak {
                override val header = "mdisk_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveMbPeak {
                override val header = "drive_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveIoPeak {
                override val header = "drive_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveMsPeak {
                override val header = "drive_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRMbPeak {
                override val header = "vdisk_r_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRIoPeak {
                override val header = "vdisk_r_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskRMsPeak {
                override val header = "vdisk_r_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWMbPeak {
                override val header = "vdisk_w_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWIoPeak {
                override val header = "vdisk_w_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            VirtualDiskWMsPeak {
                override val header = "vdisk_w_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRMbPeak {
                override val header = "mdisk_r_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRIoPeak {
                override val header = "mdisk_r_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolRMsPeak {
                override val header = "mdisk_r_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWMbPeak {
                override val header = "mdisk_w_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWIoPeak {
                override val header = "mdisk_w_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            PoolWMsPeak {
                override val header = "mdisk_w_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRMbPeak {
                override val header = "drive_r_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRIoPeak {
                override val header = "drive_r_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveRMsPeak {
                override val header = "drive_r_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWMbPeak {
                override val header = "drive_w_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWIoPeak {
                override val header = "drive_w_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            DriveWMsPeak {
                override val header = "drive_w_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkMbPeak {
                override val header = "iplink_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkIoPeak {
                override val header = "iplink_io_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IplinkCompMbPeak {
                override val header = "iplink_comp_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudUpMbPeak {
                override val header = "cloud_up_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudUpMsPeak {
                override val header = "cloud_up_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudDownMbPeak {
                override val header = "cloud_down_mb_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            CloudDownMsPeak {
                override val header = "cloud_down_ms_peak"
                override val fieldParser: FieldParser = FieldParser.IntType
            }
        }
    }

    /**
     * Runs lssystem with the delimiter and -bytes. The output is read with SystemInvertedTable,
     * which is given a tier key name and two per-tier value names rather than a list of columns.
     */
    object System : Command(Fields.values().toList()) {
        /**
         * Stored once at object initialisation.
         */
        override val executable: String = "lssystem"
        /**
         * After the class name, toString gives lssystem -delim '<separator>' -bytes.
         */
        override val parameters: List<Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        /**
         * The eight Tier*Capacity and Tier*FreeSpace headers at the end of Fields each follow one
         * pattern: a tier name, an underscore, then one of these two names. For example,
         * tier0_flash plus tier_capacity gives tier0_flash_tier_capacity, and tier_nearline plus
         * tier_free_capacity gives tier_nearline_tier_free_capacity.
         */
        override val outputParser: OutputParser = OutputParser.SystemInvertedTable(
                "tier",
                listOf("tier_capacity", "tier_free_capacity"))

        /**
         * Entries are written one per line, each overriding header and fieldParser inline. The
         * last entry ends with a trailing comma, which Kotlin accepts before the closing brace.
         * Delay and interval settings such as gm_max_host_delay and inventory_mail_interval use
         * LongType. On/off settings such as cache_prefetch, compression_destage_mode and odx use
         * OnOffType. Capacity totals use ByteToMebibyte, in line with the -bytes flag above.
         */
        enum class Fields : IParseableField {
            // id is StringType in this command, whereas the id columns of ManagedDiskGroup, Node,
            // VirtualDisk and VirtualDiskAnalysis are IntType.
            Id { override val header = "id"; override val fieldParser: FieldParser = FieldParser.StringType },
            Name { override val header = "name"; override val fieldParser: FieldParser = FieldParser.StringType },
            Location { override val header = "location"; override val fieldParser: FieldParser = FieldParser.StringType },
            Partnership { override val header = "partnership"; override val fieldParser: FieldParser = FieldParser.StringType },
            TotalPoolCapacity { override val header = "total_mdisk_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            SpaceInPoolGrps { override val header = "space_in_mdisk_grps"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            SpaceAllocatedToVirtualDisks { override val header = "space_allocated_to_vdisks"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalFreeSpace { override val header = "total_free_space"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalVirtualDiskcopyCapacity { override val header = "total_vdiskcopy_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalUsedCapacity { override val header = "total_used_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalOverallocation { override val header = "total_overallocation"; override val fieldParser: FieldParser = FieldParser.IntType },
            TotalVirtualDiskCapacity { override val header = "total_vdisk_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalAllocatedExtentCapacity { override val header = "total_allocated_extent_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            StatisticsStatus { override val header = "statistics_status"; override val fieldParser: FieldParser = FieldParser.StringType },
            StatisticsFrequency { override val header = "statistics_frequency"; override val fieldParser: FieldParser = FieldParser.IntType },
            ClusterLocale { override val header = "cluster_locale"; override val fieldParser: FieldParser = FieldParser.StringType },
            TimeZone { override val header = "time_zone"; override val fieldParser: FieldParser = FieldParser.StringType },
            CodeLevel { override val header = "code_level"; override val fieldParser: FieldParser = FieldParser.StringType },
            ConsoleIp { override val header = "console_IP"; override val fieldParser: FieldParser = FieldParser.StringType },
            IdAlias { override val header = "id_alias"; override val fieldParser: FieldParser = FieldParser.StringType },
            GmLinkTolerance { override val header = "gm_link_tolerance"; override val fieldParser: FieldParser = FieldParser.IntType },
            GmInterClusterDelaySimulation { override val header = "gm_inter_cluster_delay_simulation"; override val fieldParser: FieldParser = FieldParser.LongType },
            GmIntraClusterDelaySimulation { override val header = "gm_intra_cluster_delay_simulation"; override val fieldParser: FieldParser = FieldParser.LongType },
            GmMaxHostDelay { override val header = "gm_max_host_delay"; override val fieldParser: FieldParser = FieldParser.LongType },
            EmailReply { override val header = "email_reply"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContact { override val header = "email_contact"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContactPrimary { override val header = "email_contact_primary"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContactAlternate { override val header = "email_contact_alternate"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContactLocation { override val header = "email_contact_location"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContact2 { override val header = "email_contact2"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContact2Primary { override val header = "email_contact2_primary"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailContact2Alternate { override val header = "email_contact2_alternate"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailState { override val header = "email_state"; override val fieldParser: FieldParser = FieldParser.StringType },
            InventoryMailInterval { override val header = "inventory_mail_interval"; override val fieldParser: FieldParser = FieldParser.LongType },
            ClusterNtpIpAddress { override val header = "cluster_ntp_IP_address"; override val fieldParser: FieldParser = FieldParser.StringType },
            ClusterIsnsIpAddress { override val header = "cluster_isns_IP_address"; override val fieldParser: FieldParser = FieldParser.StringType },
            IscsiAuthMethod { override val header = "iscsi_auth_method"; override val fieldParser: FieldParser = FieldParser.StringType },
            IscsiChapSecret { override val header = "iscsi_chap_secret"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceConfigured { override val header = "auth_service_configured"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceEnabled { override val header = "auth_service_enabled"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceUrl { override val header = "auth_service_url"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceUserName { override val header = "auth_service_user_name"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServicePwdSet { override val header = "auth_service_pwd_set"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceCertSet { override val header = "auth_service_cert_set"; override val fieldParser: FieldParser = FieldParser.StringType },
            AuthServiceType { override val header = "auth_service_type"; override val fieldParser: FieldParser = FieldParser.StringType },
            RelationshipBandwidthLimit { override val header = "relationship_bandwidth_limit"; override val fieldParser: FieldParser = FieldParser.StringType },
            EasyTierAcceleration { override val header = "easy_tier_acceleration"; override val fieldParser: FieldParser = FieldParser.StringType },
            HasNasKey { override val header = "has_nas_key"; override val fieldParser: FieldParser = FieldParser.StringType },
            Layer { override val header = "layer"; override val fieldParser: FieldParser = FieldParser.StringType },
            RcBufferSize { override val header = "rc_buffer_size"; override val fieldParser: FieldParser = FieldParser.IntType },
            CompressionActive { override val header = "compression_active"; override val fieldParser: FieldParser = FieldParser.StringType },
            CompressionVirtualCapacity { override val header = "compression_virtual_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            CompressionCompressedCapacity { override val header = "compression_compressed_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            CompressionUncompressedCapacity { override val header = "compression_uncompressed_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            CachePrefetch { override val header = "cache_prefetch"; override val fieldParser: FieldParser = FieldParser.OnOffType },
            EmailOrganization { override val header = "email_organization"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailMachineAddress { override val header = "email_machine_address"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailMachineCity { override val header = "email_machine_city"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailMachineState { override val header = "email_machine_state"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailMachineZip { override val header = "email_machine_zip"; override val fieldParser: FieldParser = FieldParser.StringType },
            EmailMachineCountry { override val header = "email_machine_country"; override val fieldParser: FieldParser = FieldParser.StringType },
            TotalDriveRawCapacity { override val header = "total_drive_raw_capacity"; override val fieldParser: FieldParser = FieldParser.StringType },
            CompressionDestageMode { override val header = "compression_destage_mode"; override val fieldParser: FieldParser = FieldParser.OnOffType },
            LocalFcPortMask { override val header = "local_fc_port_mask"; override val fieldParser: FieldParser = FieldParser.StringType },
            PartnerFcPortMask { override val header = "partner_fc_port_mask"; override val fieldParser: FieldParser = FieldParser.StringType },
            HighTempMode { override val header = "high_temp_mode"; override val fieldParser: FieldParser = FieldParser.StringType },
            Topology { override val header = "topology"; override val fieldParser: FieldParser = FieldParser.StringType },
            TopologyStatus { override val header = "topology_status"; override val fieldParser: FieldParser = FieldParser.StringType },
            RcAuthMethod { override val header = "rc_auth_method"; override val fieldParser: FieldParser = FieldParser.StringType },
            VirtualDiskProtectionTime { override val header = "vdisk_protection_time"; override val fieldParser: FieldParser = FieldParser.IntType },
            VirtualDiskProtectionEnabled { override val header = "vdisk_protection_enabled"; override val fieldParser: FieldParser = FieldParser.YesNoType },
            ProductName { override val header = "product_name"; override val fieldParser: FieldParser = FieldParser.StringType },
            Odx { override val header = "odx"; override val fieldParser: FieldParser = FieldParser.OnOffType },
            MaxReplicationDelay { override val header = "max_replication_delay"; override val fieldParser: FieldParser = FieldParser.LongType },
            PartnershipExclusionThreshold { override val header = "partnership_exclusion_threshold"; override val fieldParser: FieldParser = FieldParser.LongType },
            Gen1CompatibilityModeEnabled { override val header = "gen1_compatibility_mode_enabled"; override val fieldParser: FieldParser = FieldParser.YesNoType },
            IbmCustomer { override val header = "ibm_customer"; override val fieldParser: FieldParser = FieldParser.StringType },
            IbmComponent { override val header = "ibm_component"; override val fieldParser: FieldParser = FieldParser.StringType },
            IbmCountry { override val header = "ibm_country"; override val fieldParser: FieldParser = FieldParser.StringType },
            Tier0FlashCompressedDataUsed { override val header = "tier0_flash_compressed_data_used"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            Tier1FlashCompressedDataUsed { override val header = "tier1_flash_compressed_data_used"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierEnterpriseCompressedDataUsed { override val header = "tier_enterprise_compressed_data_used"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierNearlineCompressedDataUsed { override val header = "tier_nearline_compressed_data_used"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            Tier0Capacity { override val header = "tier0_flash_tier_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            Tier0FreeSpace { override val header = "tier0_flash_tier_free_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            Tier1Capacity { override val header = "tier1_flash_tier_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            Tier1FreeSpace { override val header = "tier1_flash_tier_free_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierEnterpriseCapacity { override val header = "tier_enterprise_tier_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierEnterpriseFreeSpace { override val header = "tier_enterprise_tier_free_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierNearlineCapacity { override val header = "tier_nearline_tier_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TierNearlineFreeSpace { override val header = "tier_nearline_tier_free_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
        }
    }

    /**
     * Runs lssystemstats with the delimiter. StatsTable receives only the stat-name entry and no
     * grouping entries, and this enum has no node_id or node_name entry to group by.
     */
    object SystemStats : Command(Fields.values().toList())
    {
        override val executable: String = "lssystemstats"
        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)
        /**
         * The single argument is passed by position as the stat-name field. NodeStats names the
         * same parameter statNameField and adds groupByFields.
         */
        override val outputParser: OutputParser = OutputParser.StatsTable(Fields.StatName)

        /**
         * Here header and fieldParser are constructor properties, so each entry is a single line,
         * such as StatName("stat_name", FieldParser.StringType). The headers and parsers are the
         * same as in NodeStats.Fields, minus node_id and node_name. Both styles satisfy
         * IParseableField equally.
         */
        enum class Fields(override val header: String, override val fieldParser: FieldParser) : IParseableField {

            // StatName is the entry handed to StatsTable above, and the only text column besides
            // stat_peak_time.
            StatName("stat_name", FieldParser.StringType),
            StatCurrent("stat_current", FieldParser.IntType),
            StatPeak("stat_peak", FieldParser.IntType),
            StatPeakTime("stat_peak_time", FieldParser.StringType),

            CompressionCpuPc("compression_cpu_pc", FieldParser.IntType),
            CpuPc("cpu_pc", FieldParser.IntType),
            FcMb("fc_mb", FieldParser.IntType),
            FcIo("fc_io", FieldParser.IntType),
            SasMb("sas_mb", FieldParser.IntType),
            SasIo("sas_io", FieldParser.IntType),
            IscsiMb("iscsi_mb", FieldParser.IntType),
            IscsiIo("iscsi_io", FieldParser.IntType),
            WriteCachePc("write_cache_pc", FieldParser.IntType),
            TotalCachePc("total_cache_pc", FieldParser.IntType),

            VirtualDiskMb("vdisk_mb", FieldParser.IntType),
            VirtualDiskIo("vdisk_io", FieldParser.IntType),
            VirtualDiskMs("vdisk_ms", FieldParser.IntType),

            PoolMb ("mdisk_mb", FieldParser.IntType),
            PoolIo("mdisk_io", FieldParser.IntType),
            PoolMs("mdisk_ms", FieldParser.IntType),

            DriveMb("drive_mb", FieldParser.IntType),
            DriveIo("drive_io", FieldParser.IntType),
            DriveMs("drive_ms", FieldParser.IntType),


            VirtualDiskRMb("vdisk_r_mb", FieldParser.IntType),
            VirtualDiskRIo("vdisk_r_io", FieldParser.IntType),
            VirtualDiskRMs("vdisk_r_ms", FieldParser.IntType),

            VirtualDiskWMb("vdisk_w_mb", FieldParser.IntType),
            VirtualDiskWIo("vdisk_w_io", FieldParser.IntType),
            VirtualDiskWMs("vdisk_w_ms", FieldParser.IntType),

            PoolRMb("mdisk_r_mb", FieldParser.IntType),
            PoolRIo("mdisk_r_io", FieldParser.IntType),
            PoolRMs("mdisk_r_ms", FieldParser.IntType),

            PoolWMb("mdisk_w_mb", FieldParser.IntType),
            PoolWIo("mdisk_w_io", FieldParser.IntType),
            PoolWMs("mdisk_w_ms", FieldParser.IntType),

            DriveRMb("drive_r_mb", FieldParser.IntType),
            DriveRIo("drive_r_io", FieldParser.IntType),
            DriveRMs("drive_r_ms", FieldParser.IntType),

            DriveWMb("drive_w_mb", FieldParser.IntType),
            DriveWIo("drive_w_io", FieldParser.IntType),
            DriveWMs("drive_w_ms", FieldParser.IntType),

            IplinkMb("iplink_mb", FieldParser.IntType),
            IplinkIo("iplink_io", FieldParser.IntType),
            IplinkCompMb("iplink_comp_mb", FieldParser.IntType),

            CloudUpMb("cloud_up_mb", FieldParser.IntType),
            CloudUpMs("cloud_up_ms", FieldParser.IntType),
            CloudDownMb("cloud_down_mb", FieldParser.IntType),
            CloudDownMs("cloud_down_ms", FieldParser.IntType),


            CompressionCpuPcPeak("compression_cpu_pc_peak", FieldParser.IntType),
            CpuPcPeak("cpu_pc_peak", FieldParser.IntType),
            FcMbPeak("fc_mb_peak", FieldParser.IntType),
            FcIoPeak("fc_io_peak", FieldParser.IntType),
            SasMbPeak("sas_mb_peak", FieldParser.IntType),
            SasIoPeak("sas_io_peak", FieldParser.IntType),
            IscsiMbPeak("iscsi_mb_peak", FieldParser.IntType),
            IscsiIoPeak("iscsi_io_peak", FieldParser.IntType),
            WriteCachePcPeak("write_cache_pc_peak", FieldParser.IntType),
            TotalCachePcPeak("total_cache_pc_peak", FieldParser.IntType),

            VirtualDiskMbPeak("vdisk_mb_peak", FieldParser.IntType),
            VirtualDiskIoPeak("vdisk_io_peak", FieldParser.IntType),
            VirtualDiskMsPeak("vdisk_ms_peak", FieldParser.IntType),

            PoolMbPeak("mdisk_mb_peak", FieldParser.IntType),
            PoolIoPeak("mdisk_io_peak", FieldParser.IntType),
            PoolMsPeak("mdisk_ms_peak", FieldParser.IntType),

            DriveMbPeak("drive_mb_peak", FieldParser.IntType),
            DriveIoPeak("drive_io_peak", FieldParser.IntType),
            DriveMsPeak("drive_ms_peak", FieldParser.IntType),

            VirtualDiskRMbPeak("vdisk_r_mb_peak", FieldParser.IntType),
            VirtualDiskRIoPeak("vdisk_r_io_peak", FieldParser.IntType),
            VirtualDiskRMsPeak("vdisk_r_ms_peak", FieldParser.IntType),

            VirtualDiskWMbPeak("vdisk_w_mb_peak", FieldParser.IntType),
            VirtualDiskWIoPeak("vdisk_w_io_peak", FieldParser.IntType),
            VirtualDiskWMsPeak("vdisk_w_ms_peak", FieldParser.IntType),

            PoolRMbPeak("mdisk_r_mb_peak", FieldParser.IntType),
            PoolRIoPeak("mdisk_r_io_peak", FieldParser.IntType),
            PoolRMsPeak("mdisk_r_ms_peak", FieldParser.IntType),

            PoolWMbPeak("mdisk_w_mb_peak", FieldParser.IntType),
            PoolWIoPeak("mdisk_w_io_peak", FieldParser.IntType),
            PoolWMsPeak("mdisk_w_ms_peak", FieldParser.IntType),

            DriveRMbPeak("drive_r_mb_peak", FieldParser.IntType),
            DriveRIoPeak("drive_r_io_peak", FieldParser.IntType),
            DriveRMsPeak("drive_r_ms_peak", FieldParser.IntType),

            DriveWMbPeak("drive_w_mb_peak", FieldParser.IntType),
            DriveWIoPeak("drive_w_io_peak", FieldParser.IntType),
            DriveWMsPeak("drive_w_ms_peak", FieldParser.IntType),

            IplinkMbPeak("iplink_mb_peak", FieldParser.IntType),
            IplinkIoPeak("iplink_io_peak", FieldParser.IntType),
            IplinkCompMbPeak("iplink_comp_mb_peak", FieldParser.IntType),


            CloudUpMbPeak("cloud_up_mb_peak", FieldParser.IntType),
            CloudUpMsPeak("cloud_up_ms_peak", FieldParser.IntType),
            CloudDownMbPeak("cloud_down_mb_peak", FieldParser.IntType),
            CloudDownMsPeak("cloud_down_ms_peak", FieldParser.IntType)
        }

    }

    /**
     * Takes no fields and no parameters, so its fields map is empty and hashCode hashes the
     * executable text alone.
     */
    object TestConnection : Command(emptyList()) {
        /**
         * The executable is a shell fragment: pwd, then an echo of the BASH_VERSION variable. The
         * backslash stops Kotlin from treating $BASH_VERSION as a string template, so the dollar
         * sign reaches the shell unchanged. With an empty parameter list, toString ends in this
         * fragment followed by a single space.
         */
        override val executable: String = "pwd; echo \$BASH_VERSION"

        override val parameters: List<Parameter> = emptyList()

        // The test connection output has no parser; requesting one fails.
        override val outputParser by lazy { TODO() }
    }

    /**
     * Runs lssystemip with only the delimiter and reads a Table against ten field entries. port_id
     * is the only integer column; the addresses, masks, gateways and prefix_6 stay as text.
     */
    object SystemIp : Command(Fields.values().toList()) {
        override val executable: String = "lssystemip"

        override val parameters: List<Parameter> = listOf(
            Parameter.Delimiter
        )

        override val outputParser: OutputParser = OutputParser.Table

        enum class Fields : IParseableField {
            ClusterId {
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
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            IPv4Address {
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

    /**
     * Runs lsvdisk with the delimiter and -bytes, and reads a Table. VirtualDiskCapacities runs
     * the same executable with the same two flags plus an Id, so the two commands' texts differ
     * only by that trailing number.
     */
    object VirtualDisk : Command(Fields.values().toList()) {
        override val executable: String = "lsvdisk"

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
                override val fieldParser: FieldParser = FieldParser.ByteToMebibyte
            },
            FlashCopyId {
                // FC_id is kept as text with StringType, while RC_id below is read with IntType.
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
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            CompressedCopyCount {
                override val header: String = "compressed_copy_count"
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            Encrypt {
                override val header: String = "encrypt"
                // encrypt is YesNoType here, unlike ManagedDiskGroup's encrypt, which stays as
                // text.
                override val fieldParser: FieldParser = FieldParser.YesNoType
            },
            Function {
                override val header: String = "function"
                override val fieldParser: FieldParser = FieldParser.StringType
            }
        }
    }

    /**
     * Unlike the other commands this is a class, with one instance per disk id.
     * VirtualDiskCapacities(7) renders as lsvdisk -delim '<separator>' -bytes 7, and its output is
     * read with InvertedTable into the four entries below. Built with no argument, diskId is -1
     * and the command text ends in -1.
     */
    class VirtualDiskCapacities(private val diskId: Int = -1): Command(Fields.values().toList()) {
        override val executable = "lsvdisk"
        /**
         * Id goes last, after both flags. The list is built once per instance, when the instance
         * is constructed.
         */
        override val parameters = listOf(Parameter.Delimiter, Parameter.Bytes, Parameter.Id(diskId))
        /**
         * This is the only command here using InvertedTable; System uses SystemInvertedTable.
         */
        override val outputParser = OutputParser.InvertedTable

        /**
         * Equality is by disk id alone, so two requests for the same disk compare equal; the base
         * hashCode hashes the parameter text, which holds the id, so the two stay consistent.
         */
        override fun equals(other: Any?) = other is VirtualDiskCapacities && other.diskId == diskId

        /**
         * In this enum fieldParser is the constructor property and header is overridden in each
         * entry body. SystemStats takes both in its constructor instead.
         */
        enum class Fields(override val fieldParser: FieldParser): IParseableField {
            Id(FieldParser.IntType) {
                override val header = "id"
            },
            UsedCapacity(FieldParser.ByteToMebibyte) {
                override val header = "used_capacity"
            },
            FreeCapacity(FieldParser.ByteToMebibyte) {
                override val header = "free_capacity"
            },
            RealCapacity(FieldParser.ByteToMebibyte) {
                override val header = "real_capacity"
            }
        }
    }

    /**
     * Runs lsvdiskanalysis with the delimiter and -bytes. Sizes use ByteToMebibyte, while the
     * three ratio columns and margin_of_error use DoubleType. These are the only DoubleType fields
     * in this file.
     */
    object VirtualDiskAnalysis: Command(Fields.values().toList()) {
        override val executable = "lsvdiskanalysis"
        override val parameters = listOf(Parameter.Delimiter, Parameter.Bytes)
        override val outputParser = OutputParser.Table

        enum class Fields(override val fieldParser: FieldParser): IParseableField {
            Id(FieldParser.IntType) {
                override val header = "id"
            },
            Name(FieldParser.StringType) {
                override val header = "name"
            },
            AnalysisState(FieldParser.StringType) {
                // The entry is called AnalysisState, but the column it matches is "state".
                override val header = "state"
            },
            ThinSize(FieldParser.ByteToMebibyte) {
                override val header = "thin_size"
            },
            ThinSavings(FieldParser.ByteToMebibyte) {
                override val header = "thin_savings"
            },
            ThinSavingsRatio(FieldParser.DoubleType) {
                override val header = "thin_savings_ratio"
            },
            CompressedSize(FieldParser.ByteToMebibyte) {
                override val header = "compressed_size"
            },
            CompressionSavings(FieldParser.ByteToMebibyte) {
                override val header = "compression_savings"
            },
            CompressionSavingsRatio(FieldParser.DoubleType) {
                override val header = "compression_savings_ratio"
            },
            TotalSavings(FieldParser.ByteToMebibyte) {
                override val header = "total_savings"
            },
            TotalSavingsRatio(FieldParser.DoubleType) {
                override val header = "total_savings_ratio"
            },
            MarginOfError(FieldParser.DoubleType) {
                override val header = "margin_of_error"
            }
        }
    }

    /**
     * Runs lshostvdiskmap with only the delimiter and reads a Table. HostId and HostName match the
     * plain id and name headers of that output.
     */
    object VirtualDiskHostMap: Command(Fields.values().toList()) {
        override val executable = "lshostvdiskmap"
        override val parameters = listOf(Parameter.Delimiter)
        override val outputParser = OutputParser.Table

        enum class Fields(override val fieldParser: FieldParser): IParseableField {
            HostId(FieldParser.IntType) {
                override val header = "id"
            },
            HostName(FieldParser.StringType) {
                override val header = "name"
                // HostName is the only entry in this file that overrides mapFrom from IField,
                // setting it to parent_host_name. Every other entry keeps the value IField itself
                // provides.
                override val mapFrom = "parent_host_name"
            },
            ScsiId(FieldParser.IntType) {
                override val header = "SCSI_id"
            },
            VirtualDiskId(FieldParser.IntType) {
                override val header = "vdisk_id"
            },
            VirtualDiskName(FieldParser.StringType) {
                override val header = "vdisk_name"
            },
            VirtualDiskUid(FieldParser.StringType) {
                override val header = "vdisk_uid"
            },
            IoGroupId(FieldParser.IntType) {
                override val header = "IO_group_id"
            },
            IoGroupName(FieldParser.StringType) {
                override val header = "IO_group_name"
            },
            MappingType(FieldParser.StringType) {
                override val header = "mapping_type"
            },
            HostClusterId(FieldParser.StringType) {
                override val header = "host_cluster_id"
            },
            HostClusterName(FieldParser.StringType) {
                override val header = "host_cluster_name"
            }
        }
    }

    /**
     * Thin provisioning disk usage
     */
    object ThinProvisionedVirtualDiskCopies : Command(Fields.values().toList()) {
        /**
         * The Fields enum is declared before executable, parameters and outputParser here. That
         * order is allowed because Fields is a nested type rather than a property, and the
         * superclass call above can already read Fields.values().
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
            Overallocation {
                override val header: String = "overallocation"
                // overallocation, warning and grainsize use LongType in this command;
                // ManagedDiskGroup reads overallocation and warning with IntType.
                override val fieldParser: FieldParser = FieldParser.LongType
            },
            AutomaticExpansion {
                override val header: String = "autoexpand"
                // autoexpand uses OnOffType, while se_copy and compressed_copy below use
                // YesNoType.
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
            /**
             * This semicolon closes the entry list after the last constant's trailing comma.
             */
            ;
        }

        /**
         * After the class name, toString gives lssevdiskcopy -delim '<separator>' -bytes.
         */
        override val executable: String = "lssevdiskcopy"
        override val parameters: List<Command.Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        override val outputParser: OutputParser = OutputParser.Table
    }

    /**
     * Virtual disk copy information
     */
    object VirtualDiskCopies : Command(Fields.values().toList()) {
        /**
         * Same layout as ThinProvisionedVirtualDiskCopies, with the enum ahead of the three
         * overrides. It has 17 field entries, and its size column capacity uses ByteToMebibyte,
         * paired with -bytes.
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
            EasyTier {
                override val header: String = "easy_tier"
                // easy_tier uses OnOffType here, whereas ManagedDiskGroup keeps its easy_tier
                // column as text.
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

        /**
         * Runs lsvdiskcopy with the delimiter and -bytes, the same flags as lssevdiskcopy above.
         */
        override val executable: String = "lsvdiskcopy"
        override val parameters: List<Command.Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        override val outputParser: OutputParser = OutputParser.Table
    }

    /**
     * The executable in SVC.
     */
    abstract val executable : String
    /**
     * All parameters recognized by an executable command.
     */
    abstract val parameters : List<Parameter>

    /**
     * The output parser expected back from the command
     */
    abstract val outputParser : OutputParser

    /**
     * Delegates to this command's outputParser, passing the command itself together with both
     * strings unchanged. Because the parser receives the whole Command, it can reach fields and
     * the other members. The result is whatever list of maps from String to RowValue the parser
     * builds; this method adds no checking or conversion of its own.
     */
    fun parse(commandString: String, stdOut: String): List<Map<String, RowValue>> = outputParser.parse(this, commandString, stdOut)

    // Hash of the executable and its parameters joined by spaces
    override fun hashCode(): Int = (listOf(executable) + parameters.map { it.text }).joinToString(" ").hashCode()

    /**
     * For Node this gives the class name followed by "lsnode -delim '<unit separator>'".
     */
    override fun toString(): String {
        // javaClass renders as the word "class" followed by the qualified name, such as
        // com.garterel.ibm.svc.Command$Node. After it come a dash, the executable and the
        // parameter texts joined by single spaces. For a command with no parameters, the string
        // ends in the space after the executable.
        return "$javaClass - $executable ${parameters.joinToString(" ") { it.text }}"
    }
}
