package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Each command lists every field of its Fields enum, in declaration order, as the columns the
 * output parser extracts.
 */
sealed class Command(open val fields: List<IParseableField>) {
    interface IParseableField: IField {
        val fieldParser: FieldParser
    }

    // VDisk Commands

    class VirtualDiskCapacities(private val diskId: Int = -1): Command(Fields.values().toList()) {
        override val executable = "lsvdisk"
        /**
         * Parameter.Bytes asks for raw byte counts, which the ByteToMebibyte fields then convert,
         * for example 2097152 bytes to 2 MiB.
         */
        override val parameters = listOf(Parameter.Delimiter, Parameter.Bytes, Parameter.Id(diskId))
        /**
         * Querying one disk returns its attributes as rows of name and value rather than a single
         * header row, hence the inverted table parser.
         */
        override val outputParser = OutputParser.InvertedTable

        /**
         * Equality is by disk id alone, so two requests for the same disk compare equal; hashCode
         * is not overridden alongside, so hash-based collections may still treat them as distinct.
         */
        override fun equals(other: Any?) = other is VirtualDiskCapacities && other.diskId == diskId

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
                // The field is stored as "name" but is read from the "parent_host_name" column, so
                // the host entry carries the parent host's name.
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
            /**
             * Cluster id is kept as a string, unlike the other ids, so a blank value for an
             * unclustered mapping is not passed to an integer parser.
             */
            HostClusterId(FieldParser.StringType) {
                override val header = "host_cluster_id"
            },
            HostClusterName(FieldParser.StringType) {
                override val header = "host_cluster_name"
            }
        }
    }
}
