/*
 * Builds the metric set for a generic physical adapter resource and exposes it through definition.
 * Besides the physical location key and the type property, it defines four raw counters read from
 * the VIOS response and two SUM metrics. Throughput adds read_throughput and write_throughput, and
 * operations adds reads and writes. Everything is built in init on first access of the object, and
 * metricDefinitions is assigned before it is passed to the IBMHMCResourceDefinition.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit

object GenericPhysicalAdapterDefinition {

    /**
     * This has no initializer, so the init block must assign it before definition is built from
     * it.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition>
    /**
     * Left empty, so this resource declares no events.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition> = listOf()

    val definition: IBMHMCResourceDefinition

    init {
        // nameIndex 0 with isMergeKey puts the physical location first among this resource's own
        // key parts.
        val physicalLocationDefinition = IBMHMCMetricDefinition(
                type = "physical_location",
                typeLabel = "Physical Location",
                viosMetricResponsePath = listOf("physicalLocation"),
                nameIndex = 0,
                isMergeKey = true
        ).apply {
            withDescription("Physical location of the adapter")
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        }

        // This is marked asProperty rather than asKey, and it has no nameIndex or isMergeKey,
        // unlike physical_location.
        val typeDefinition = IBMHMCMetricDefinition(
                type = "type",
                typeLabel = "Type",
                viosMetricResponsePath = listOf("type")
        ).apply {
            withDescription("Type of the adapter")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        }

        // The names in fromMetrics are the type strings of the read and write byte counters below.
        // For example, 4096 bytes read and 1024 bytes written give a throughput of 5120.
        val throughputDefinition = IBMHMCMetricDefinition(
                type = "throughput",
                typeLabel = "Throughput",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("read_throughput", "write_throughput")
        ).apply {
            withDescription("Data read and written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
            withTags("KPI")
        }

        // This adds the reads and writes counters. For example, 30 reads and 12 writes give 42
        // operations. The sum uses OPS units, while its sources use READS and WRITES.
        val operationsDefinition = IBMHMCMetricDefinition(
                type = "operations",
                typeLabel = "Operations",
                calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.SUM,
                fromMetrics = listOf("reads", "writes")
        ).apply {
            withDescription("Total reads and writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.OPS)
            asCounter()
            withTags("KPI")
        }

        // This is a source of throughput, referenced there by its type string read_throughput.
        val readThroughputDefinition = IBMHMCMetricDefinition(
                type = "read_throughput",
                typeLabel = "Read Throughput",
                viosMetricResponsePath = listOf("readBytes")
        ).apply {
            withDescription("Data read")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        }

        val writeThroughputDefinition = IBMHMCMetricDefinition(
                type = "write_throughput",
                typeLabel = "Write Throughput",
                viosMetricResponsePath = listOf("writeBytes")
        ).apply {
            withDescription("Data written")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.BYTES)
            asCounter()
        }

        // The value read from numOfReads feeds both this counter and the operations sum.
        val readsDefinition = IBMHMCMetricDefinition(
                type = "reads",
                typeLabel = "Reads",
                viosMetricResponsePath = listOf("numOfReads")
        ).apply {
            withDescription("Number of reads")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.READS)
            asCounter()
        }

        // The value read from numOfWrites feeds both this counter and the operations sum.
        val writesDefinition = IBMHMCMetricDefinition(
                type = "writes",
                typeLabel = "Writes",
                viosMetricResponsePath = listOf("numOfWrites")
        ).apply {
            withDescription("Number of writes")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.WRITES)
            asCounter()
        }

        // powerSystemKey comes from outside this object and leads the list. The calculated metrics
        // appear before the counters they sum.
        metricDefinitions = listOf(
                powerSystemKey,
                physicalLocationDefinition,
                typeDefinition,
                throughputDefinition,
                operationsDefinition,
                readThroughputDefinition,
                writeThroughputDefinition,
                readsDefinition,
                writesDefinition
        )

        // The metric endpoint path here is storage then genericPhysicalAdapters, while the generic
        // adapter resource uses network then genericAdapters.
        definition = IBMHMCResourceDefinition(
                "generic_physical_adapter",
                "Generic Physical Adapter",
                hmcMetricDefinitions = metricDefinitions,
                hmcEventDefinitions = eventDefinitions,
                metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("storage", "genericPhysicalAdapters"))
        )
    }

}
