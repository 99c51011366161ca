/*
 * Describes the IBM HMC logical partition resource entirely as data: a list of metric definitions,
 * one event definition per partition state, and the resource definition that combines them with
 * the paths used to find each partition. Metrics get their values from one of two places. Some use
 * an XML path that starts at content/LogicalPartition:LogicalPartition and ends in the text node.
 * Others use a phypMetricResponsePath into a metric sample. Kotlin initializes an object's
 * properties in the order they are declared, so `definition` must stay below metricDefinitions and
 * eventDefinitions, or it would be built with those lists still unset.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.PartitionStates
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

/**
 * Definition for the IBM HMC resource Logical Partition
 */
object LogicalPartitionDefinition {

    /**
     * Definitions that carry a "content" path read a value from the partition's XML entry, ending
     * in its text node. Definitions that carry only a `phypMetricResponsePath` have no XML path and get their
     * value only through that path.
     */
    private val metricDefinitions = listOf(
            powerSystemKey,

            IBMHMCMetricDefinition("id", "id", listOf("content", "LogicalPartition:LogicalPartition", "PartitionID", XML_TEXT_CONTENT), phypMetricResponsePath = listOf("id")).apply {
                // Of the definitions declared in this list, only id has both an XML path and a
                // phypMetricResponsePath. Its value can therefore come from the PartitionID text
                // or from the sample's top-level "id" field.
                withDescription("The integer ID of the partition")
                // Among the definitions declared here, only id calls asKey. powerSystemKey, placed
                // first in the list, is defined elsewhere.
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                // Declared as an integer, so the PartitionID text is expected to be a whole number
                // rather than free text.
                asInteger()
                // id, name and ip_address are the only definitions in this list marked as external
                // identifiers.
                asExternalIdentifier()
            },

            IBMHMCMetricDefinition("type", "Type", listOf("content", "LogicalPartition:LogicalPartition", "PartitionType", XML_TEXT_CONTENT)).apply {
                // The PartitionType text is kept as delivered. Unlike state and migration_state,
                // no transformations are given, so the enumeration key stays in its raw form.
                withDescription("The partition environment, as an enumeration key (AIX_LINUX, OS_400, etc.)")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },

            IBMHMCMetricDefinition("name", "Name", listOf("content", "LogicalPartition:LogicalPartition", "PartitionName", XML_TEXT_CONTENT)).apply {
                // Read from the PartitionName element and kept as a string property. It is also an
                // external identifier alongside id and ip_address.
                withDescription("The name of the partition")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },

            IBMHMCMetricDefinition("ip_address", "IP Address", listOf("content", "LogicalPartition:LogicalPartition", "ResourceMonitoringIPAddress", XML_TEXT_CONTENT)).apply {
                // Taken from the ResourceMonitoringIPAddress element only. No
                // phypMetricResponsePath is set, so metric samples never supply this value.
                withDescription("The ip address of the partition")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                asExternalIdentifier()
            },

            IBMHMCMetricDefinition("power_on_with_hypervisor", "Power On With Hypervisor", listOf("content", "LogicalPartition:LogicalPartition", "PowerOnWithHypervisor", XML_TEXT_CONTENT)).apply {
                // Declared boolean, with the PowerOnWithHypervisor text node as its only source.
                withDescription("Power on with Hypervisor")
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asBoolean()
            },

            IBMHMCMetricDefinition("affinity_score", "Affinity Score", phypMetricResponsePath = listOf("affinityScore")).apply {
                // This definition has no XML path and no asProperty call. It is read only from the
                // affinityScore field of a metric sample. It is one of two definitions in this
                // list tagged KPI; the other is state.
                withDescription("Value from 0-100 where 100 is perfect affinity placement.")
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asInteger()
                withTags("KPI")
            },

            IBMHMCMetricDefinition("memory_pool_id", "Memory Pool ID", phypMetricResponsePath = listOf("memory", "poolId")).apply {
                // The path is nested: the value sits under "memory" and then "poolId" in the
                // sample. The description notes that -1 marks a dedicated partition rather than a
                // real pool ID.
                withDescription("Identifier of the memory pool assigned to this partition, -1 if dedicated")

                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asInteger()
                // In this list, only memory_pool_id and processor_pool_id call
                // asExternalReferenceToChild.
                asExternalReferenceToChild()
            },
            IBMHMCMetricDefinition("memory_pool_weight", "Memory Pool Weight", phypMetricResponsePath = listOf("memory", "weight")).apply {
                withDescription("Memory weight of the partition")

                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                // Declared as a float, while processor_weight further down is declared as an
                // integer, even though both are weights read from sibling sample objects.
                asFloat()
            },

            IBMHMCMetricDefinition("processor_pool_id", "Processor Pool ID", phypMetricResponsePath = listOf("processor", "poolId")).apply {
                // Read from the "processor" object of the sample. As the description says, -1
                // stands for dedicated processor mode, not a pool.
                withDescription("Processor pool identifier. It is -1 if lpar is in dedicated processor mode.")

                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asInteger()
                asExternalReferenceToChild()
            },
            IBMHMCMetricDefinition("processor_mode", "Processor Mode", phypMetricResponsePath = listOf("processor", "mode")).apply {
                // Kept as a plain string with no transformations, so the mode words listed in the
                // description arrive unchanged.
                withDescription("Mode of processor. The value for dedicated processor is 'donated' and the values for shared processors are 'capped' and 'uncapped'")

                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition("maximum_virtual_processors", "Maximum Virtual Processors", phypMetricResponsePath = listOf("processor", "maxVirtualProcessors")).apply {
                withDescription("Maximum virtual processors assigned to the partition")

                // Declared as an integer, while maximum_processing_units below is declared as a
                // float.
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asInteger()
            },
            IBMHMCMetricDefinition("maximum_processing_units", "Maximum Processing Units", phypMetricResponsePath = listOf("processor", "maxProcUnits")).apply {
                withDescription("Maximum processing units assigned to the partition")

                // Declared as a float, so it is not truncated to a whole number the way the
                // integer definitions are.
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asFloat()
            },
            IBMHMCMetricDefinition("processor_weight", "Processor Weight", phypMetricResponsePath = listOf("processor", "weight")).apply {
                withDescription("Processor weight of the partition")

                // Declared as an integer, unlike memory_pool_weight, which is a float.
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asInteger()
            },

            IBMHMCMetricDefinition("state", "State", listOf("content", "LogicalPartition:LogicalPartition", "PartitionState", XML_TEXT_CONTENT), transformations = linkedSetOf(
                    IBMHMCMetricDefinition.Transformation.SURROUND_HYPHEN_WITH_SPACE, IBMHMCMetricDefinition.Transformation.SPLIT_CAMEL_CASE, IBMHMCMetricDefinition.Transformation.CAPITALIZE_ALL_FIRST_LETTERS)).apply {
                // The transformations are passed as a linkedSetOf set, which keeps insertion
                // order: hyphen spacing first, then camel-case splitting, then capitalization.
                // Reordering the arguments may change the order in which they are iterated.
                withDescription("The state of the partition")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // Tagged KPI, together with affinity_score.
                withTags("KPI")
                // The threshold is the capitalized text "Running". If the transformations above
                // change, this string must still match the form the state value takes after them.
                withMetadata("health_indicator_equals_static_threshold", "Running")
            },

            IBMHMCMetricDefinition("virtual_service_attention_led_is_on", "Virtual Service Attention LED Is On", listOf("content", "LogicalPartition:LogicalPartition", "IsVirtualServiceAttentionLEDOn", XML_TEXT_CONTENT)).apply {
                // Declared boolean and placed in the STATUS category with the other state
                // readings, but it has no transformations.
                withDescription("The virtual service attention LED state")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asBoolean()
            },
            IBMHMCMetricDefinition("migration_state", "Migration State", listOf("content", "LogicalPartition:LogicalPartition", "MigrationState", XML_TEXT_CONTENT), transformations = setOf(IBMHMCMetricDefinition.Transformation.STRIP_UNDERSCORES)).apply {
                // Only STRIP_UNDERSCORES is listed. With a single entry, the ordering that matters
                // for state does not arise here.
                withDescription("The state of the partition's migration operation")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition("progress_state", "Progress State", listOf("content", "LogicalPartition:LogicalPartition", "ProgressState", XML_TEXT_CONTENT)).apply {
                // The progress, remote restart and RMC states below are raw XML strings. No
                // transformations or thresholds are set for them.
                withDescription("The progress state of the partition's hibernation operation")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition("remote_restart_state", "Remote Restart State", listOf("content", "LogicalPartition:LogicalPartition", "RemoteRestartState", XML_TEXT_CONTENT)).apply {
                withDescription("The state of the partition's Remote Restart operation")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition("resource_monitoring_control_state", "Resource Monitoring Control State", listOf("content", "LogicalPartition:LogicalPartition", "ResourceMonitoringControlState", XML_TEXT_CONTENT)).apply {
                // Read from the ResourceMonitoringControlState element, with no
                // phypMetricResponsePath, so metric samples do not feed this status.
                withDescription("The state of the partition's Resource Monitoring Control (RMC) connection")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },

            IBMHMCMetricDefinition("current_memory_size", "Current Memory Size", phypMetricResponsePath = listOf("memory", "logicalMem")).apply {
                // The memory definitions from here on read fields under the sample's "memory"
                // object. Each is a float in MEBIBYTES, with no XML path and no asProperty call.
                withDescription("Current memory size")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },
            IBMHMCMetricDefinition("backed_physical_memory", "Backed Physical Memory", phypMetricResponsePath = listOf("memory", "backedPhysicalMem")).apply {
                // The description covers two cases: shared memory pool partitions and dedicated
                // memory partitions. Both are reported through this single field.
                withDescription("For an AMS partition, this is the amount of physical memory from the Shared Memory pool that is backing the partition logical address space. For a dedicated memory partition this will be the size of the partition's logical address space")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },
            IBMHMCMetricDefinition("total_io_memory", "Total I/O Memory", phypMetricResponsePath = listOf("memory", "totalIOMem")).apply {
                // total_io_memory and mapped_io_memory share the "memory" object. The first is the
                // entitled size and the second is the amount currently I/O mapped.
                withDescription("Size of memory the partition is entitled to I/O map")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },

            IBMHMCMetricDefinition("mapped_io_memory", "Mapped I/O Memory", phypMetricResponsePath = listOf("memory", "mappedIOMem")).apply {
                withDescription("Size of memory the partition has I/O mapped")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },

            IBMHMCMetricDefinition("deduplicated_memory", "Deduplicated Memory", phypMetricResponsePath = listOf("memory", "dedupedMem")).apply {
                // Like the other memory definitions, this one is declared with MEBIBYTES units.
                withDescription("The most recently collected number of bytes associated with the partition that have been deduplicated")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },

            IBMHMCMetricDefinition("assigned_memory", "Assigned Memory", phypMetricResponsePath = listOf("memory", "assignedMem")).apply {
                withDescription("Memory assigned to the partition")

                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },


            IBMHMCMetricDefinition("entitled_processor_cycles", "Entitled Processor Cycles", phypMetricResponsePath = listOf("processor", "entitledProcCycles")).apply {
                // The processor cycle definitions from here on read fields under "processor" and
                // call asCounter instead of asFloat or asInteger. This matches descriptions of
                // totals that keep growing since the hypervisor reboot.
                withDescription("Cycles entitled to this partition since hypervisor reboot")

                // Cycle counts use the CPU category and UNITLESS units, because they are raw cycle
                // totals and not memory sizes or percentages.
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("utilized_uncapped_processor_cycles", "Utilized Uncapped Processor Cycles", phypMetricResponsePath = listOf("processor", "utilizedUnCappedProcCycles")).apply {
                // utilized_uncapped and utilized_capped come from separate sample fields,
                // utilizedUnCappedProcCycles and utilizedCappedProcCycles, and are kept as two
                // counters.
                withDescription("Uncapped cycles utilized by this partition since hypervisor reboot")

                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("utilized_capped_processor_cycles", "Utilized Capped Processor Cycles", phypMetricResponsePath = listOf("processor", "utilizedCappedProcCycles")).apply {
                withDescription("Capped cycles utilized by this partition since hypervisor reboot")

                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("idle_processor_cycles", "Idle Processor Cycles", phypMetricResponsePath = listOf("processor", "idleProcCycles")).apply {
                withDescription("Partition collected cycles that the partition considers as idle cycles since hypervisor reboot")

                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("donated_processor_cycles", "Donated Processor Cycles", phypMetricResponsePath = listOf("processor", "donatedProcCycles")).apply {
                withDescription("Dedicated cycles donated by this partition since hypervisor reboot")

                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("run_latch_instructions", "Run Latch Instructions", phypMetricResponsePath = listOf("processor", "runLatchInstructions")).apply {
                // Placed in the PERFORMANCE category, while run_latch_processor_cycles below is
                // placed in CPU, even though both read run-latch fields of the same "processor"
                // object.
                withDescription("Hypervisor collected instructions completed while the run latch is set since boot of the CEC (or partition creation). This attribute is not reported in Power8 systems")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("run_latch_processor_cycles", "Run Latch Processor Cycles", phypMetricResponsePath = listOf("processor", "runLatchProcCycles")).apply {
                // The description says this field is not reported on Power 8 systems. That is the
                // reverse of instructions_performed and instruction_execution_time further down.
                withDescription("Hypervisor collected cycles while the run latch is set since boot of the CEC (or partition creation). This attribute is not reported in Power 8 systems")

                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("time_spent_waiting_for_processor", "Time Spent Waiting For Processor", phypMetricResponsePath = listOf("processor", "timeSpentWaitingForProcessor")).apply {
                // Both wait-time counters are in timebase cycles and are UNITLESS. Each is paired
                // with a count: number_of_processor_waits and number_of_times_dispatched
                // respectively.
                withDescription("Timebase cycles spent waiting on uncapped capacity or configured processor entitlement since partition reboot")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("number_of_processor_waits", "Number Of Processor Waits", phypMetricResponsePath = listOf("processor", "numOfTimesWaitedForProcessor")).apply {
                // The sample field is numOfTimesWaitedForProcessor. Only the metric key is
                // shortened to number_of_processor_waits.
                withDescription("Number of times waited on processor entitlement")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("time_spent_waiting_for_dispatcher", "Time Spent Waiting For Dispatcher", phypMetricResponsePath = listOf("processor", "timeSpentWaitingForDispatch")).apply {
                // This counter reads timeSpentWaitingForDispatch and is kept separate from the
                // entitlement wait counter above.
                withDescription("Timebase cycles spent waiting on physical processor, since partition reboot")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("number_of_times_dispatched", "Number Of Times Dispatched", phypMetricResponsePath = listOf("processor", "numOfTimesDispatched")).apply {
                withDescription("Number of times the lpar was dispatched to run on a physical processor")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("instructions_performed", "Instructions Performed", phypMetricResponsePath = listOf("processor", "totalInstructions")).apply {
                // The description states that this value and instruction_execution_time are
                // reported only on Power 8 systems.
                withDescription("The number of instructions performed by the partition since the managed system was started. This attribute will be reported only in Power 8 systems")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("instruction_execution_time", "Instruction Execution Time", phypMetricResponsePath = listOf("processor", "totalInstructionsExecutionTime")).apply {
                // This is the last entry in the list. Both total-instruction counters use the
                // PERFORMANCE category.
                withDescription("The amount of time instruction counts were collected since the managed system was started. This attribute will be reported only in Power 8 systems")

                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            }
    )

    /**
     * One event definition is built for each PartitionStates constant, in the enum's declaration
     * order, so adding a constant there adds an event here with no change to this file.
     */
    private val eventDefinitions = PartitionStates.values().map {
        // The id is the constant's name in lower case, the display text is its toString(), and the
        // third argument, "state", is the same string as the key of the state metric defined
        // above.
        IBMHMCEventDefinition(it.name.toLowerCase(), it.toString(), "state", it.severity).apply {
            // Each constant supplies its own recommendation, just as it supplies the severity
            // passed to the constructor.
            withRecommendation(it.recommendation)
        }
    }

    /**
     * Combines the lists above under the key "logical_partition". Partitions are located through
     * resourcePath "entry". The XML metric paths and the VirtualSCSIClientAdapters child path both
     * start with content/LogicalPartition:LogicalPartition. Samples come from the
     * systemUtil/utilSample/lparsUtil endpoint path, which also lists
     * VirtualEthernetAdapterDefinition.
     */
    val definition = IBMHMCResourceDefinition(
            "logical_partition",
            "Logical Partition",
            metricDefinitions,
            eventDefinitions,
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("systemUtil", "utilSample", "lparsUtil"),listOf(VirtualEthernetAdapterDefinition.definition)),
            resourcePath = listOf("entry"),
            childXmlPaths = mapOf(
                    GenericVirtualAdapterDefinition.definition to listOf("content", "LogicalPartition:LogicalPartition", "VirtualSCSIClientAdapters", "link")
            )
    )
}
