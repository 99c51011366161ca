/*
 * Builds the resource definition for a shared processor pool once, when the object is first used.
 * It collects metric definitions, an empty event list, parent link paths and a metric endpoint
 * into `definition`. Each metric names where its value is read: a path into the XML resource
 * entry, a path into the metric response, or both. Each metric is then set up by chained calls
 * inside an `also` block. Because `init` reads `VirtualIoServerDefinition.definition` and
 * `LogicalPartitionDefinition.definition`, first access here also initializes those objects.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

object SharedProcessorPoolDefinition {
    /**
     * These vals have no initializer, so Kotlin requires `init` to assign each of them exactly
     * once before the object can be used.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition>
    private val eventDefinitions: List<IBMHMCEventDefinition>
    val definition: IBMHMCResourceDefinition

    init {
        // The pool ID can come from either source: the PoolID text node of the resource entry or
        // the "id" field of a metric sample.
        val idDefinition = IBMHMCMetricDefinition (
            type = "id",
            typeLabel = "ID",
            xmlResponsePath = listOf("content", "SharedProcessorPool:SharedProcessorPool", "PoolID", XML_TEXT_CONTENT),
            phypMetricResponsePath = listOf("id")
        ).also {
            // The `also` block returns the configured metric itself, so the local val holds the
            // fully set-up definition.
            it.withDescription("The Pool ID")
            it.asKey()
            it.withCategory(ExUnoCategory.DETAILS)
            it.withUnits(ExUnoUnit.UNITLESS)
            it.asInteger()
            it.asExternalIdentifier()
        }

        val nameDefinition = IBMHMCMetricDefinition (
            type = "name",
            typeLabel = "Name",
            xmlResponsePath = listOf("content", "SharedProcessorPool:SharedProcessorPool", "PoolName", XML_TEXT_CONTENT),
            phypMetricResponsePath = listOf("name")

        ).also {
            it.withDescription("The name of the pool")
            it.asProperty()
            it.withCategory(ExUnoCategory.DETAILS)
            it.withUnits(ExUnoUnit.UNITLESS)
            it.asString()
            it.asExternalIdentifier()
        }

        // Read only from the resource entry; there is no phypMetricResponsePath for it.
        val availableProcessorUnitsDefinition = IBMHMCMetricDefinition (
            type = "available_processor_units",
            typeLabel = "Available Processor Units",
            xmlResponsePath = listOf("content", "SharedProcessorPool:SharedProcessorPool", "AvailableProcUnits", XML_TEXT_CONTENT)
        ).also {
            it.withDescription("Available Processor Units")
            it.asProperty()
            it.withCategory(ExUnoCategory.DETAILS)
            it.withUnits(ExUnoUnit.UNITLESS)
            it.asString()
            it.asExternalIdentifier()
        }

        // Has no xmlResponsePath, so this value comes only from the metric endpoint via
        // phypMetricResponsePath, not from the resource entry.
        val assignedProcessorCyclesDefinition = IBMHMCMetricDefinition (
            type = "assigned_processor_cycles",
            typeLabel = "Assigned Processor Cycles",
            phypMetricResponsePath = listOf("assignedProcCycles")
        ).also {
            // Cumulative since hypervisor reboot, so consumers must take the difference between
            // two samples to get a per-interval figure.
            it.withDescription("Total cycles assigned to the pool since hypervisor reboot")
            it.withCategory(ExUnoCategory.CPU)
            it.withUnits(ExUnoUnit.UNITLESS)
            // Marked as a counter with no XML path, so this value only arrives through the metric
            // endpoint.
            it.asCounter()
        }

        val maximumProcessorUnitsDefinition = IBMHMCMetricDefinition (
            type = "maximum_processor_units",
            typeLabel = "Maximum Processor Units",
            xmlResponsePath = listOf("content", "SharedProcessorPool:SharedProcessorPool", "MaximumProcessingUnits", XML_TEXT_CONTENT),
            phypMetricResponsePath = listOf("maxProcUnits")
        ).also {
            // The description treats this value as pool size plus borrowedProcUnits, and it is
            // read from both the XML entry and the metric response.
            it.withDescription("Maximum processing units that can be configured. This is the sum of configured pool size in processing units and borrowedProcUnits.")
            it.asProperty()
            it.withCategory(ExUnoCategory.CPU)
            it.withUnits(ExUnoUnit.UNITLESS)
            it.asInteger()
        }

        val utilizedProcessorCyclesDefinition = IBMHMCMetricDefinition (
            type = "utilized_processor_cycles",
            typeLabel = "Utilized Processor Cycles",
            phypMetricResponsePath = listOf("utilizedPoolCycles")
        ).also {
            it.withDescription("Cycles utilized by partitions in the pool since hypervisor reboot")
            it.withCategory(ExUnoCategory.CPU)
            it.withUnits(ExUnoUnit.UNITLESS)
            it.asCounter()
        }

        val borrowedProcessorUnitsDefinition = IBMHMCMetricDefinition (
            type = "borrowed_processor_units",
            typeLabel = "Borrowed Processor Units",
            phypMetricResponsePath = listOf("borrowedPoolProcUnits")
        ).also {
            // The description says only the default pool reports this value, so other pools may
            // have no value for it.
            it.withDescription("Processors that are borrowed not assigned to partitions. Reported only for default shared processor pool.")
            it.withCategory(ExUnoCategory.CPU)
            it.withUnits(ExUnoUnit.UNITLESS)
            // Configured as a float, unlike the integer and counter metrics above it.
            it.asFloat()
        }




        // `powerSystemKey` comes first, ahead of this pool's own ID and name. The list is stored
        // in the field and also handed to the resource definition.
        metricDefinitions = listOf(
            powerSystemKey,
            idDefinition,
            nameDefinition,
            availableProcessorUnitsDefinition,
            assignedProcessorCyclesDefinition,
            maximumProcessorUnitsDefinition,
            utilizedProcessorCyclesDefinition,
            borrowedProcessorUnitsDefinition
        )
        // Empty: shared processor pools have no events defined here.
        eventDefinitions = listOf<IBMHMCEventDefinition>()

        // Each parent definition maps to a list of XML paths. Both parents use the same single
        // AssignedPartitions link path, so the partitions assigned to a pool are linked as its
        // parents.
        val parentRelationshipPaths = mapOf<IBMHMCResourceDefinition, List<List<String>>>(
            VirtualIoServerDefinition.definition to listOf(
                listOf("content", "SharedProcessorPool:SharedProcessorPool", "AssignedPartitions", "link")
            ),
            LogicalPartitionDefinition.definition to listOf(
                listOf("content", "SharedProcessorPool:SharedProcessorPool", "AssignedPartitions", "link")
            )
        )

        // The path is relative to the parent's metric sample: systemUtil, then utilSample, then
        // the sharedProcessorPool element.
        val metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
            resourcePathRelativeToParent = listOf("systemUtil", "utilSample", "sharedProcessorPool")
        )

        // `resourcePath` selects the "entry" node of the response, and `xmlResponsePath` values
        // are read from that node.
        definition = IBMHMCResourceDefinition (
            type = "shared_processor_pool",
            typeLabel = "Shared Processor Pool",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            resourcePath = listOf("entry"),
            metricEndpoint = metricEndpoint,
            parentXmlPaths = parentRelationshipPaths
        )
    }
}
