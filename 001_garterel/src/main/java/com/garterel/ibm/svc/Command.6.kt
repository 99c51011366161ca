package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField

abstract class Command {

    /**
     * A field whose text value is turned into a typed value by its fieldParser. Each implementer
     * has to supply both the header from IField and the parser.
     */
    interface IParseableField : IField {
        val fieldParser: FieldParser
    }

    class SystemStats : Command() {

        /**
         * Each constant ties a column header to the parser for that column. Entries are matched by
         * header text, so the header string must match the column name exactly. A typo leaves that
         * column unmatched even though the enum still compiles.
         */
        enum class Fields(override val header: String, override val fieldParser: FieldParser) : IParseableField {

            /**
             * The four stat_* columns describe a single statistic per row (name, current value,
             * peak, peak time). The wide columns below instead hold one value per metric.
             */
            StatName("stat_name", FieldParser.StringType),
            StatCurrent("stat_current", FieldParser.IntType),
            StatPeak("stat_peak", FieldParser.IntType),
            /**
             * The peak time is kept as a StringType, so no date or time parsing happens here.
             */
            StatPeakTime("stat_peak_time", FieldParser.StringType),

            /**
             * Every metric from here on is parsed as IntType. A column that can carry fractions or
             * non-numeric text needs a different parser.
             */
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

            /**
             * The Pool* names map to "mdisk_*" headers rather than "pool_*". Keep the header text
             * as it is when renaming constants, because the header is what gets matched.
             */
            PoolMb ("mdisk_mb", FieldParser.IntType),
            PoolIo("mdisk_io", FieldParser.IntType),
            PoolMs("mdisk_ms", FieldParser.IntType),

            DriveMb("drive_mb", FieldParser.IntType),
            DriveIo("drive_io", FieldParser.IntType),
            DriveMs("drive_ms", FieldParser.IntType),


            /**
             * The R and W variants split the matching combined metric above into its read and
             * write parts. For example, VirtualDiskRMb and VirtualDiskWMb sit alongside
             * VirtualDiskMb.
             */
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


            /**
             * Each *Peak entry mirrors a non-peak entry above with "_peak" appended to the header.
             * When a metric is added or removed, its peak twin should change with it.
             */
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
}
