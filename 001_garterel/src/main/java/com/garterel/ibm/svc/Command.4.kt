package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Base type for each supported command. outputHeaders lists every field the command's output can
 * map to, in the order given by the subclass.
 */
sealed class Command(val outputHeaders: Collection<IField>) {
    // A field whose column value is converted by its own parser.
    interface IParseableField : IField {
        val fieldParser: FieldParser
        /**
         * This restates IField's default mapFrom unchanged. Each field keeps whatever source name
         * IField derives, and no enum entry overrides it.
         */
        override val mapFrom: String
            get() = super.mapFrom
    }

    /**
     * The header list is the enum in declaration order, so moving an entry in Fields changes the
     * order of outputHeaders. A new NodeStats instance is built for each use, unlike System.
     */
    class NodeStats : Command(Fields.values().toList()) {
        /**
         * This is a getter, not a stored value, so it is evaluated on each access and always
         * returns the same name.
         */
        override val executable: String
            get() = "lsnodestats"
        /**
         * The getter builds a new list on every access. Delimiter is the only parameter this
         * command takes.
         */
        override val parameters: List<Parameter>
            get() = listOf(Parameter.Delimiter)
        override val outputParser: OutputParser
            get() = OutputParser.ArrayList("node_id", listOf("stat_name", "stat_current", "stat_peak", "stat_peak_time"))

        /**
         * One entry per output column. header is the column name matched against the command
         * output, and fieldParser converts that column's text value. Most entries are numeric;
         * only the name, stat name and peak time columns stay strings.
         */
        enum class Fields : IParseableField {
            NodeId {
                override val header = "node_id"
                // The node id is parsed as an integer because it is the key that
                // OutputParser.ArrayList groups rows by.
                override val fieldParser: FieldParser = FieldParser.IntType
            },
            NodeName {
                override val header = "node_name"
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            StatName {
                // StatName, StatCurrent, StatPeak and StatPeakTime are the per-row columns the
                // ArrayList parser repeats under one node_id. The other entries are the keys those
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
                // The peak time is kept as the raw string, with no date parsing applied.
                override val fieldParser: FieldParser = FieldParser.StringType
            },
            CompressionCpuPc {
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
                // The Pool* entries map to "mdisk_*" headers, not "pool_*". The header string
                // decides the match, not the entry name.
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
     * A singleton, because the command takes no per-instance state. Its header list is taken from
     * Fields.values() in declaration order, just as NodeStats does.
     */
    object System : Command(Fields.values().toList()) {
        /**
         * Stored once at object initialisation, unlike the getters in NodeStats.
         */
        override val executable: String = "lssystem"
        /**
         * Delimiter and Bytes are both passed, in that order, on every run of this command.
         */
        override val parameters: List<Parameter> = listOf(Parameter.Delimiter, Parameter.Bytes)
        /**
         * Rows are grouped by the "tier" column, and only tier_capacity and tier_free_capacity are
         * read per tier. These names must match the command's column headers exactly.
         */
        override val outputParser: OutputParser = OutputParser.SystemInvertedTable(
                "tier",
                listOf("tier_capacity", "tier_free_capacity"))
    }
}
