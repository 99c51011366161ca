package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.FieldParser.BigIntegerType
import com.garterel.ibm.svc.conversion.FieldParser.ByteToMebibyte
import com.garterel.ibm.svc.conversion.FieldParser.IntType
import com.garterel.ibm.svc.conversion.FieldParser.StringType
import com.garterel.ibm.svc.conversion.FieldParser.YesNoType
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser
import com.garterel.ibm.svc.conversion.OutputParser.Table

/**
 * Each command object supplies the executable, its parameters and the parser for its output; the
 * field list passed here is held by the base class and not exposed to subclasses.
 */
sealed class Command(private val fields: Collection<IField>) {

    interface IParseableField : IField {
        /**
         * Property that describes how the field value should be parsed from the cmd raw result
         */
        val fieldParser: FieldParser
    }
    
    /**
     * The field list is built from the enum in declaration order, so reordering the enum entries
     * reorders the fields handed to the base class.
     */
    object ManagedDiskGroup : Command(Fields.values().toList()) {
        override val executable: String = "lsmdiskgrp"
        /**
         * Delimiter and Bytes are passed together so the table output can be split on a known
         * separator and capacity columns arrive as raw byte counts that ByteToMebibyte can
         * convert.
         */
        override val parameters: List<Parameter> = listOf(
                Parameter.Delimiter,
                Parameter.Bytes
        )

        override val outputParser: OutputParser = Table

        /**
         * Each entry ties one column header of the lsmdiskgrp table to the parser for that
         * column's raw text; a header must match the command's column name exactly for its value
         * to be found.
         */
        enum class Fields : IParseableField {

            Id {
                override val header: String = "id"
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
            /**
             * Capacity-type columns use ByteToMebibyte because the Bytes parameter makes the
             * command report plain bytes rather than unit-suffixed values.
             */
            Capacity {
                override val header: String = "capacity"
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
            /**
             * This is the only yes/no column in the table, so it is the only entry parsed with
             * YesNoType rather than kept as text.
             */
            CompressionActive {
                override val header: String = "compression_active"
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
            /**
             * The parent group id and the child group count use BigIntegerType, unlike the other
             * ids and counts, which use IntType.
             */
            ParentManagedDiskGroupId {
                override val header: String = "parent_mdisk_grp_id"
                override val fieldParser: FieldParser = BigIntegerType
            },
            ParentManagedDiskGroupName {
                override val header: String = "parent_mdisk_grp_name"
                override val fieldParser: FieldParser = StringType
            },
            ChildManagedDiskGroupCount {
                override val header: String = "child_mdisk_grp_count"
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
            /**
             * Encrypt stays a string rather than a yes/no value, so it is not parsed with
             * YesNoType.
             */
            Encrypt {
                override val header: String = "encrypt"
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
}
