/*
 * Builds the monitoring definition for a virtual I/O server as one value, assembled once when the
 * object is initialised. A list of metric definitions says where each field is read from (a PHYP
 * response path, a VIOS response path, an XML resource path, or none for a calculated value) and
 * how it is typed, categorised and tagged. A list of event definitions is derived from every
 * partition state and tied to the state metric by its type string. The init block combines both
 * lists with the resource path, the metric endpoint path and the adapter child definitions into
 * the single IBMHMCResourceDefinition exposed as definition.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.PartitionStates
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

/**
 * As a Kotlin object, its properties are initialised once, on first access, in the order they are
 * declared, and the init block below relies on that order.
 */
object VirtualIoServerDefinition {

    /**
     * Declared without an initialiser and assigned exactly once in the init block; because it is a
     * val, every reader gets the finished definition rather than a partly built one.
     */
    val definition: IBMHMCResourceDefinition

    /**
     * Several type strings in this list are looked up by other code in this file: state by every
     * event definition, and utilized_memory and assigned_memory by the ratio entry. Renaming one
     * means changing those references too. Each entry is built by its constructor and configured
     * inside apply, which returns the same instance, so the list holds the configured objects. The
     * shared powerSystemKey entry comes first.
     */
    private val metricDefinitions = listOf(
        powerSystemKey,
        IBMHMCMetricDefinition(
            type = "id",
            typeLabel = "ID",
            phypMetricResponsePath = listOf("id"),
            viosMetricResponsePath = listOf("id"),
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionID", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The integer ID of the partition underlying the virtual I/O server")
            // The id and name entries are the only ones given paths into all three responses. Of
            // all entries, only id is flagged with asKey. It is stored through asString even
            // though its description calls it an integer.
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalReferenceToChild()
        },
        IBMHMCMetricDefinition(
            type = "name",
            typeLabel = "Name",
            phypMetricResponsePath = listOf("name"),
            viosMetricResponsePath = listOf("name"),
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionName", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The name of the virtual I/O server")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            // The name entry is flagged as an external identifier, while id is flagged as an
            // external reference to a child.
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            type = "ip_address",
            typeLabel = "IP Address",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "ResourceMonitoringIPAddress", XML_TEXT_CONTENT)
        ).apply {
            // This entry is only given an XML path. Like name, it is flagged as an external
            // identifier, so a resource built from this definition carries two such values.
            withDescription("The ip address of the virtual I/O server")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            type = "partition_type",
            typeLabel = "Partition Type",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionType", XML_TEXT_CONTENT)
        ).apply {
            // No transformations are set here, so the value stays the raw enumeration key, unlike
            // the state entry further down.
            withDescription("The partition environment, as an enumeration key (AIX_LINUX, OS_400, VIRTUAL_IO_SERVER, etc.)")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            type = "partition_name",
            typeLabel = "Partition Name",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionName", XML_TEXT_CONTENT)
        ).apply {
            // This entry reads the same PartitionName XML element as the name entry, so both carry
            // the same text. It is flagged as an external reference to a child, as id is, instead
            // of as an external identifier.
            withDescription("The name of the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalReferenceToChild()
        },
        IBMHMCMetricDefinition(
            type = "api_capable",
            typeLabel = "API Capable",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "APICapable", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The Virtual IO Server is or is not API Capable")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asBoolean()
        },
        IBMHMCMetricDefinition(
            type = "maximum_virtual_processors",
            typeLabel = "Maximum Virtual Processors",
            phypMetricResponsePath = listOf("processor", "maxVirtualProcessors")
        ).apply {
            // The processor limit and weight entries read only from the processor branch of the
            // PHYP response and have no XML or VIOS path.
            withDescription("Maximum virtual processors assigned to the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
        },
        IBMHMCMetricDefinition(
            type = "maximum_processing_units",
            typeLabel = "Maximum Processing Units",
            phypMetricResponsePath = listOf("processor", "maxProcUnits")
        ).apply {
            withDescription("Maximum processing units assigned to the partition")
            // Processing units may be fractional, as the current processing units further down.
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asFloat()
        },
        IBMHMCMetricDefinition(
            type = "processor_weight",
            typeLabel = "Processor Weight",
            phypMetricResponsePath = listOf("processor", "weight")
        ).apply {
            withDescription("Processor weight of the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
        },
        IBMHMCMetricDefinition(
            type = "state",
            typeLabel = "State",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionState", XML_TEXT_CONTENT),
            transformations = linkedSetOf(
                IBMHMCMetricDefinition.Transformation.SURROUND_HYPHEN_WITH_SPACE,
                IBMHMCMetricDefinition.Transformation.SPLIT_CAMEL_CASE,
                IBMHMCMetricDefinition.Transformation.CAPITALIZE_ALL_FIRST_LETTERS
            )
        ).apply {
            // The three transformations are held in a linkedSetOf, which keeps insertion order.
            // Any code that iterates them sees hyphen spacing first, then camel-case splitting,
            // then first-letter capitalisation, and it cannot hold the same transformation twice.
            withDescription("The state of the virtual I/O server")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            // The threshold is the literal Running, written with a capital first letter. If the
            // transformations above change, this literal must still match the state text they
            // produce, or the health comparison will stop matching.
            withMetadata("health_indicator_equals_static_threshold", "Running")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            type = "affinity_score",
            typeLabel = "Affinity Score",
            phypMetricResponsePath = listOf("affinityScore")
        ).apply {
            // This value is read directly from affinityScore at the top level of the PHYP
            // response, not from the processor or memory branch.
            withDescription("Value from 0-100 where 100 is perfect affinity placement")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            type = "virtual_service_attention_led_is_on",
            typeLabel = "Virtual Service Attention LED Is On",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "IsVirtualServiceAttentionLEDOn", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The virtual service attention LED state")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asBoolean()
        },
        IBMHMCMetricDefinition(
            type = "resource_monitoring_control_state",
            typeLabel = "Resource Monitoring Control State",
            xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "ResourceMonitoringControlState", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The state of the partition's Resource Monitoring Control (RMC) connection")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            type = "entitled_processor_cycles",
            typeLabel = "Entitled Processor Cycles",
            phypMetricResponsePath = listOf("processor", "entitledProcCycles")
        ).apply {
            withDescription("Cycles entitled to this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            // The five cycle entries all read the PHYP processor branch and are declared as
            // counters, because each one is accumulated since the hypervisor reboot rather than
            // measured per sample.
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "utilized_uncapped_processor_cycles",
            typeLabel = "Utilized Uncapped Processor Cycles",
            phypMetricResponsePath = listOf("processor", "utilizedUnCappedProcCycles")
        ).apply {
            withDescription("Uncapped cycles utilized by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "utilized_capped_processor_cycles",
            typeLabel = "Utilized Capped Processor Cycles",
            phypMetricResponsePath = listOf("processor", "utilizedCappedProcCycles")
        ).apply {
            withDescription("Capped cycles utilized by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "idle_processor_cycles",
            typeLabel = "Idle Processor Cycles",
            phypMetricResponsePath = listOf("processor", "idleProcCycles")
        ).apply {
            withDescription("Partition collected cycles that the partition considers as idle cycles since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "donated_processor_cycles",
            typeLabel = "Donated Processor Cycles",
            phypMetricResponsePath = listOf("processor", "donatedProcCycles")
        ).apply {
            withDescription("Dedicated cycles donated by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "time_spent_waiting_for_dispatcher",
            typeLabel = "Time Spent Waiting For Dispatcher",
            phypMetricResponsePath = listOf("processor", "timeSpentWaitingForDispatch")
        ).apply {
            // The type name speaks of time, but the value counts timebase cycles. It is filed
            // under PERFORMANCE rather than CPU, as are the two instruction counters below.
            withDescription("Timebase cycles spent waiting on physical processor, since partition reboot")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "instructions_performed",
            typeLabel = "Instructions Performed",
            phypMetricResponsePath = listOf("processor", "totalInstructions")
        ).apply {
            withDescription("The number of instructions performed by the partition since the managed system was started. This attribute will be reported only in Power 8 systems")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "instruction_execution_time",
            typeLabel = "Instruction Execution Time",
            phypMetricResponsePath = listOf("processor", "totalInstructionsExecutionTime")
        ).apply {
            withDescription("The amount of time instruction counts were collected since the managed system was started. This attribute will be reported only in Power 8 systems")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            type = "utilized_memory",
            typeLabel = "Utilized Memory",
            viosMetricResponsePath = listOf("memory", "utilizedMem")
        ).apply {
            // Utilized memory is read from the VIOS response, while assigned memory below is read
            // from the PHYP response. Both are MEBIBYTES floats, so the ratio built from them
            // combines two sources in a single unit.
            withDescription("Memory utilized by the partition")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            type = "assigned_memory",
            typeLabel = "Assigned Memory",
            phypMetricResponsePath = listOf("memory", "assignedMem")
        ).apply {
            withDescription("Memory assigned to the partition")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            type = "used_memory_ratio",
            typeLabel = "Used Memory Ratio",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
            numerator = "utilized_memory",
            denominator = "assigned_memory"
        ).apply {
            // This entry is computed from the two memory entries named by their type strings, so
            // it has no response path of its own. Its health metadata gives 85 as the level the
            // percentage should stay below.
            withDescription("Percentage of memory which is utilized")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.PERCENT)
            asFloat()
            withMetadata("health_indicator_below_static_threshold", "85")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
                type = "current_dedicated_processing_units",
                typeLabel = "Current Dedicated Processing Units",
                xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionProcessorConfiguration",
                        "CurrentDedicatedProcessorConfiguration", "CurrentProcessors", "#content")
        ).apply {
            // The dedicated and shared processing-unit entries read separate branches of
            // PartitionProcessorConfiguration. Their paths end in the literal #content rather than
            // XML_TEXT_CONTENT.
            withDescription("Current dedicated processing units allocated to this VIOS.")
            withCategory(ExUnoCategory.CPU)
            asFloat()
        },
        IBMHMCMetricDefinition(
                type = "current_shared_processing_units",
                typeLabel = "Current Shared Processing Units",
                xmlResponsePath = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionProcessorConfiguration",
                        "CurrentSharedProcessorConfiguration", "CurrentProcessingUnits", "#content")
        ).apply {
            withDescription("Current shared processing units allocated to this VIOS.")
            withCategory(ExUnoCategory.CPU)
            asFloat()
        }
    )

    /**
     * One event definition is made per PartitionStates constant, and each is attached to the state
     * metric through fromMetric. The event type is the constant's name lower-cased with the
     * default locale's rules, so a constant NOT_ACTIVATED would give not_activated. The label
     * comes from the constant's toString, and the severity and recommendation come from the
     * constant itself.
     */
    private val eventDefinitions = PartitionStates.values().map { state ->
        IBMHMCEventDefinition(
            type = state.name.toLowerCase(),
            typeLabel = state.toString(),
            fromMetric = "state",
            ibmSeverity = state.severity
        ).apply { withRecommendation(state.recommendation) }
    }

    /**
     * This block has to stay below metricDefinitions and eventDefinitions. Property initialisers
     * and init blocks run in source order, so if it were moved above them, both lists would still
     * be null when it read them.
     */
    init {
        // The metric endpoint places this resource at systemUtil, utilSample, viosUtil relative to
        // its parent, and resourcePath points at the entry element. Reading each adapter object's
        // definition here initialises that object first, if it has not been initialised already.
        definition = IBMHMCResourceDefinition(
            type = "virtual_io_server",
            typeLabel = "Virtual IO Server",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            resourcePath = listOf(
                "entry"
            ),
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
                resourcePathRelativeToParent = listOf("systemUtil", "utilSample", "viosUtil"),
                childDefinitions = listOf(
                        FiberChannelAdapterDefinition.definition,
                        GenericAdapterDefinition.definition,
                        GenericPhysicalAdapterDefinition.definition,
                        GenericVirtualAdapterDefinition.definition,
                        SharedAdapterDefinition.definition,
                        SingleRootIoVirtualizationLogicalPortDefinition.definition,
                        VirtualEthernetAdapterDefinition.definition
                )
            )
        )
    }
}
