package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * The [IBMHMCResourceDefinition] defining how the exporter should handle Power Storage Adapters
 */
object StorageAdapterDefinition {

    /**
     * Adapters are keyed by power system, physical location and HMC type together, so two adapters
     * at the same location but of different HMC kinds stay separate resources.
     */
    val definition = IBMHMCResourceDefinition(
        internalId = "storage_adapter",
        friendlyName = "Storage Adapter",
        metricDefinitions = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                internalId = "physical_location",
                friendlyName = "Physical Location",
                unknownCharacteristic = 2
            ).apply {
                withDescription("Physical location of the adapter")
                // With unknownCharacteristic 2, this key ranks after hmc_type, which carries 1;
                // keep the two values distinct if either key is reordered or added to.
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                internalId = "hmc_type",
                friendlyName = "HMC Type",
                unknownCharacteristic = 1
            ).apply {
                withDescription("Kind of adapter in hmc: Physcial, Virtual, Fiber Channel")
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // Both this key and world_wide_port_name are marked as external identifiers, so a
                // change to either value may change how the adapter is matched outside the
                // exporter.
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                internalId = "type",
                friendlyName = "Type"
            ).apply {
                withDescription("Type of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                internalId = "world_wide_port_name",
                friendlyName = "World Wide Port Name"
            ).apply {
                withDescription("World Wide Port Name of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                internalId = "running_speed",
                friendlyName = "Running Speed"
            ).apply {
                withDescription("Running speed of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // Collected only for Fiber Channel adapters, so on virtual and physical adapters
                // this property is expected to be absent rather than empty.
                collectedWhen("HMC Adapter Type is a Fiber Channel Adapter")
            },
            IBMHMCMetricDefinition(
                internalId = "throughput",
                friendlyName = "Throughput"
            ).apply {
                // Throughput should match the sum of read_throughput and write_throughput; keep
                // the three in the same units if any of them change.
                withDescription("Data read and written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                // As a counter, throughput is cumulative; per-interval figures come from
                // differences between samples, for example 5,000 then 8,000 bytes gives 3,000 for
                // the interval.
                asCounter()
                // Only throughput and operations are tagged KPI; the read and write breakdowns are
                // left untagged.
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                internalId = "operations",
                friendlyName = "Operations"
            ).apply {
                // Operations should equal reads plus writes, for example 40 reads and 60 writes
                // give 100.
                withDescription("Total reads and writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.OPS)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                internalId = "read_throughput",
                friendlyName = "Read Throughput"
            ).apply {
                withDescription("Data read")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                internalId = "write_throughput",
                friendlyName = "Write Throughput"
            ).apply {
                withDescription("Data written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                internalId = "reads",
                friendlyName = "Reads"
            ).apply {
                withDescription("Number of reads")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.READS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                internalId = "writes",
                friendlyName = "Writes"
            ).apply {
                withDescription("Number of writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.WRITES)
                asCounter()
            }
        ),
        eventDefinitions = emptyList(),
        dependentDefinitions = listOf(
            GenericVirtualAdapterDefinition.definition,
            GenericPhysicalAdapterDefinition.definition,
            FiberChannelAdapterDefinition.definition
        )
    )
}
