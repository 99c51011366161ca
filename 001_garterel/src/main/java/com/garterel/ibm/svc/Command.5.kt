package com.garterel.ibm.svc

import com.garterel.ibm.svc.conversion.FieldParser
import com.garterel.ibm.svc.conversion.IField
import com.garterel.ibm.svc.conversion.OutputParser

/**
 * Base of every command the collector can run. Each subtype supplies the fields it reads from that
 * command's output, and each field carries the parser for its column.
 */
sealed class Command(
    val fields: Collection<IParseableField>
    ) {
    /**
     * A field that also knows how to convert its raw text value. The header it inherits from
     * IField is the column name matched against the command output, so it must match that output
     * exactly.
     */
    interface IParseableField : IField {
        val fieldParser: FieldParser
    }

    /**
     * Fields.values() returns the enum constants in declaration order, so reordering the entries
     * below changes the order of this collection. A new instance is created per use, unlike
     * SystemStats, which is a single shared object.
     */
    class System : Command(Fields.values().toList()) {
        /**
         * The command-line program run to produce this output.
         */
        override val executable: String = "lssystem"

        /**
         * Each header is the exact key printed by the command, including its mixed case (for
         * example console_IP and cluster_ntp_IP_address). Renaming a constant is safe, but
         * changing a header breaks the match with the output. Capacity columns use ByteToMebibyte,
         * so the stored value is in a different unit from the one printed.
         */
        enum class Fields : IParseableField {
            Id { override val header = "id"; override val fieldParser: FieldParser = FieldParser.StringType },
            Name { override val header = "name"; override val fieldParser: FieldParser = FieldParser.StringType },
            Location { override val header = "location"; override val fieldParser: FieldParser = FieldParser.StringType },
            Partnership { override val header = "partnership"; override val fieldParser: FieldParser = FieldParser.StringType },
            /**
             * The enum name says pool while the header says mdisk. The header string is what gets
             * matched, so keep it as the command prints it.
             */
            TotalPoolCapacity { override val header = "total_mdisk_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            SpaceInPoolGrps { override val header = "space_in_mdisk_grps"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            SpaceAllocatedToVirtualDisks { override val header = "space_allocated_to_vdisks"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalFreeSpace { override val header = "total_free_space"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalVirtualDiskcopyCapacity { override val header = "total_vdiskcopy_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalUsedCapacity { override val header = "total_used_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            /**
             * Parsed as a whole number rather than a capacity, so it is not unit-converted.
             */
            TotalOverallocation { override val header = "total_overallocation"; override val fieldParser: FieldParser = FieldParser.IntType },
            TotalVirtualDiskCapacity { override val header = "total_vdisk_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            TotalAllocatedExtentCapacity { override val header = "total_allocated_extent_capacity"; override val fieldParser: FieldParser = FieldParser.ByteToMebibyte },
            StatisticsStatus { override val header = "statistics_status"; override val fieldParser: FieldParser = FieldParser.StringType },
            StatisticsFrequency { override val header = "statistics_frequency"; override val fieldParser: FieldParser = FieldParser.IntType },
            ClusterLocale { override val header = "cluster_locale"; override val fieldParser: FieldParser = FieldParser.StringType },
            TimeZone { override val header = "time_zone"; override val fieldParser: FieldParser = FieldParser.StringType },
            CodeLevel { override val header = "code_level"; override val fieldParser: FieldParser = FieldParser.StringType },
            /**
             * The header is mixed case, so a lowercase key would not match.
             */
            ConsoleIp { override val header = "console_IP"; override val fieldParser: FieldParser = FieldParser.StringType },
            IdAlias { override val header = "id_alias"; override val fieldParser: FieldParser = FieldParser.StringType },
            GmLinkTolerance { override val header = "gm_link_tolerance"; override val fieldParser: FieldParser = FieldParser.IntType },
            /**
             * Delay and interval values are parsed as LongType rather than IntType. Changing the
             * parser changes the numeric type that downstream code receives.
             */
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
            /**
             * Read like every other column. The parser is StringType, so whatever text the command
             * prints is stored as is.
             */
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
            /**
             * OnOffType is used for columns that print on/off, and YesNoType for columns that
             * print yes/no. Each parser must match the words the column actually prints.
             */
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
            /**
             * IntType is applied here, while the companion enabled flag below uses YesNoType.
             */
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
            /**
             * The enum names say Capacity and FreeSpace, but the headers say tier_capacity and
             * tier_free_capacity. Keep the headers as printed.
             */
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
     * Statistics command, declared as an object, so one shared instance serves every caller. The
     * list of its fields is built once.
     */
    object SystemStats : Command(Fields.values().toList())
    {
        /**
         * The command-line program run for the statistics output.
         */
        override val executable: String = "lssystemstats"
        /**
         * Only the Delimiter parameter is passed. The output parser splits rows on that delimiter,
         * so the two must stay in step.
         */
        override val parameters: List<Parameter> = listOf(Parameter.Delimiter)
        /**
         * The statistics output is a table with one row per statistic. StatName is given as the
         * key column whose value identifies each row. Changing it to another field would key the
         * rows by that column instead.
         */
        override val outputParser: OutputParser = OutputParser.StatsTable(Fields.StatName)
        /**
         * Each entry sets mapFrom to the same string as header, so a column is both matched and
         * mapped under the name the command prints. All four columns are kept as strings,
         * including the numeric current and peak values, so any numeric conversion happens
         * elsewhere.
         */
        enum class Fields : IParseableField {
            StatName { override val mapFrom get() = "stat_name" ; override val header: String = "stat_name" ; override val fieldParser: FieldParser = FieldParser.StringType },
            StatCurrent { override val mapFrom get() = "stat_current" ; override val header: String = "stat_current" ; override val fieldParser: FieldParser = FieldParser.StringType },
            StatPeakTime { override val mapFrom get() = "stat_peak_time" ; override val header: String = "stat_peak_time" ; override val fieldParser: FieldParser = FieldParser.StringType },
            StatPeak { override val mapFrom get() = "stat_peak" ; override val header: String = "stat_peak" ; override val fieldParser: FieldParser = FieldParser.StringType }
        }
    }
}
