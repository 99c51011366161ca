/*
 * Describes how the exporter treats storage adapters, as one IBMHMCResourceDefinition built when
 * the object is first accessed: an ordered list of metric definitions, an empty event list and
 * three other adapter definitions passed as fromOtherTypes. Each metric gets its type and label
 * from the constructor and is then set up inside apply. Two keys, physical_location and hmc_type,
 * follow the shared powerSystemKey in the list. The remaining metrics are either unitless string
 * properties or performance counters.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

/**
 * The [IBMHMCResourceDefinition] defining how the exporter should handle Power Storage Adapters
 */
object StorageAdapterDefinition {

    /**
     * The value is built once, when StorageAdapterDefinition is first referenced, and it reads
     * powerSystemKey and the three other adapter definitions at that moment.
     */
    val definition = IBMHMCResourceDefinition(
        type = "storage_adapter",
        typeLabel = "Storage Adapter",
        hmcMetricDefinitions = listOf(
            powerSystemKey,
            IBMHMCMetricDefinition(
                type = "physical_location",
                typeLabel = "Physical Location",
                nameIndex = 2
            ).apply {
                // apply returns its receiver, so every builder call below configures the same
                // instance, and that configured instance is the element stored in the list.
                withDescription("Physical location of the adapter")
                // With nameIndex 2, this key ranks after hmc_type, which carries 1;
                // keep the two values distinct if either key is reordered or added to.
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                type = "hmc_type",
                typeLabel = "HMC Type",
                nameIndex = 1
            ).apply {
                withDescription("Kind of adapter in hmc: Physcial, Virtual, Fiber Channel")
                // hmc_type is the only metric here that is both a key and an external identifier,
                // while physical_location is a key only.
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                type = "type",
                typeLabel = "Type"
            ).apply {
                // From here on no nameIndex is passed, so these metrics take the constructor's
                // default rather than a rank among the keys.
                withDescription("Type of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition(
                type = "world_wide_port_name",
                typeLabel = "World Wide Port Name"
            ).apply {
                withDescription("World Wide Port Name of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // world_wide_port_name is marked as an external identifier without being a key,
                // unlike hmc_type.
                asExternalIdentifier()
            },
            IBMHMCMetricDefinition(
                type = "running_speed",
                typeLabel = "Running Speed"
            ).apply {
                withDescription("Running speed of the adapter")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // running_speed is the only metric in this list with a collection condition, and
                // that condition is given as a free-text string.
                collectedWhen("HMC Adapter Type is a Fiber Channel Adapter")
            },
            IBMHMCMetricDefinition(
                type = "throughput",
                typeLabel = "Throughput"
            ).apply {
                withDescription("Data read and written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                // throughput and operations are the only two metrics tagged KPI, and the read and
                // write counters that follow carry no tags.
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                type = "operations",
                typeLabel = "Operations"
            ).apply {
                withDescription("Total reads and writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.OPS)
                asCounter()
                withTags("KPI")
            },
            IBMHMCMetricDefinition(
                type = "read_throughput",
                typeLabel = "Read Throughput"
            ).apply {
                withDescription("Data read")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                // The read and write throughput counters use the same BYTES unit and counter setup
                // as the combined throughput metric.
                asCounter()
            },
            IBMHMCMetricDefinition(
                type = "write_throughput",
                typeLabel = "Write Throughput"
            ).apply {
                withDescription("Data written")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.BYTES)
                asCounter()
            },
            IBMHMCMetricDefinition(
                type = "reads",
                typeLabel = "Reads"
            ).apply {
                withDescription("Number of reads")
                withCategory(ExUnoCategory.PERFORMANCE)
                // reads and writes each use their own unit, READS and WRITES, where the combined
                // operations counter uses OPS.
                withUnits(ExUnoUnit.READS)
                asCounter()
            },
            IBMHMCMetricDefinition(
                type = "writes",
                typeLabel = "Writes"
            ).apply {
                withDescription("Number of writes")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.WRITES)
                asCounter()
            }
        ),
        hmcEventDefinitions = emptyList(),
        fromOtherTypes = listOf(
            GenericVirtualAdapterDefinition.definition,
            GenericPhysicalAdapterDefinition.definition,
            FiberChannelAdapterDefinition.definition
        )
    )
}
