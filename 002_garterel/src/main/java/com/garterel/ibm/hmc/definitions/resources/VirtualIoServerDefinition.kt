package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.PartitionStates
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

object VirtualIoServerDefinition {

    val definition: IBMHMCResourceDefinition

    private val metricDefinitions = listOf(
        powerSystemKey,
        IBMHMCMetricDefinition(
            key = "id",
            displayName = "ID",
            visitorPathsFromXmlData = listOf("id"),
            visitorPathsFromParent = listOf("id"),
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionID", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The integer ID of the partition underlying the virtual I/O server")
            // The partition ID is part of the resource's key and is also used as a reference to
            // children. It is kept as a string even though the description calls it an integer.
            asKey()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalReferenceToChild()
        },
        IBMHMCMetricDefinition(
            key = "name",
            displayName = "Name",
            visitorPathsFromXmlData = listOf("name"),
            visitorPathsFromParent = listOf("name"),
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionName", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The name of the virtual I/O server")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            // Both the name and the IP address below are marked as external identifiers.
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            key = "ip_address",
            displayName = "IP Address",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "ResourceMonitoringIPAddress", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The ip address of the virtual I/O server")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalIdentifier()
        },
        IBMHMCMetricDefinition(
            key = "partition_type",
            displayName = "Partition Type",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionType", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The partition environment, as an enumeration key (AIX_LINUX, OS_400, VIRTUAL_IO_SERVER, etc.)")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            key = "partition_name",
            displayName = "Partition Name",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionName", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The name of the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            asExternalReferenceToChild()
        },
        IBMHMCMetricDefinition(
            key = "api_capable",
            displayName = "API Capable",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "APICapable", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The Virtual IO Server is or is not API Capable")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            // APICapable text is interpreted as a boolean.
            asBoolean()
        },
        IBMHMCMetricDefinition(
            key = "maximum_virtual_processors",
            displayName = "Maximum Virtual Processors",
            visitorPathsFromXmlData = listOf("processor", "maxVirtualProcessors")
        ).apply {
            withDescription("Maximum virtual processors assigned to the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            // These processor configuration values are read from the XML data under "processor"
            // and typed as integers.
            asInteger()
        },
        IBMHMCMetricDefinition(
            key = "maximum_processing_units",
            displayName = "Maximum Processing Units",
            visitorPathsFromXmlData = listOf("processor", "maxProcUnits")
        ).apply {
            withDescription("Maximum processing units assigned to the partition")
            // Processing units are typed as integers here, while the current processing units
            // further down are floats.
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
        },
        IBMHMCMetricDefinition(
            key = "processor_weight",
            displayName = "Processor Weight",
            visitorPathsFromXmlData = listOf("processor", "weight")
        ).apply {
            withDescription("Processor weight of the partition")
            asProperty()
            withCategory(ExUnoCategory.DETAILS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
        },
        IBMHMCMetricDefinition(
            key = "state",
            displayName = "State",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionState", XML_TEXT_CONTENT),
            transformations = linkedSetOf(
                IBMHMCMetricDefinition.Transformation.SURROUND_HYPHEN_WITH_SPACE,
                IBMHMCMetricDefinition.Transformation.SPLIT_CAMEL_CASE,
                IBMHMCMetricDefinition.Transformation.CAPITALIZE_ALL_FIRST_LETTERS
            )
        ).apply {
            withDescription("The state of the virtual I/O server")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
            // Health is judged by exact string equality with the transformed state, so the case
            // and spacing must match.
            withMetadata("health_indicator_equals_static_threshold", "Running")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            key = "affinity_score",
            displayName = "Affinity Score",
            visitorPathsFromXmlData = listOf("affinityScore")
        ).apply {
            withDescription("Value from 0-100 where 100 is perfect affinity placement")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asInteger()
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
            key = "virtual_service_attention_led_is_on",
            displayName = "Virtual Service Attention LED Is On",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "IsVirtualServiceAttentionLEDOn", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The virtual service attention LED state")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asBoolean()
        },
        IBMHMCMetricDefinition(
            key = "resource_monitoring_control_state",
            displayName = "Resource Monitoring Control State",
            xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "ResourceMonitoringControlState", XML_TEXT_CONTENT)
        ).apply {
            withDescription("The state of the partition's Resource Monitoring Control (RMC) connection")
            withCategory(ExUnoCategory.STATUS)
            withUnits(ExUnoUnit.UNITLESS)
            asString()
        },
        IBMHMCMetricDefinition(
            key = "entitled_processor_cycles",
            displayName = "Entitled Processor Cycles",
            visitorPathsFromXmlData = listOf("processor", "entitledProcCycles")
        ).apply {
            withDescription("Cycles entitled to this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            // Counters accumulate from the point stated in the description, such as a hypervisor
            // or partition reboot. A reboot therefore resets them.
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "utilized_uncapped_processor_cycles",
            displayName = "Utilized Uncapped Processor Cycles",
            visitorPathsFromXmlData = listOf("processor", "utilizedUnCappedProcCycles")
        ).apply {
            withDescription("Uncapped cycles utilized by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "utilized_capped_processor_cycles",
            displayName = "Utilized Capped Processor Cycles",
            visitorPathsFromXmlData = listOf("processor", "utilizedCappedProcCycles")
        ).apply {
            withDescription("Capped cycles utilized by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "idle_processor_cycles",
            displayName = "Idle Processor Cycles",
            visitorPathsFromXmlData = listOf("processor", "idleProcCycles")
        ).apply {
            withDescription("Partition collected cycles that the partition considers as idle cycles since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "donated_processor_cycles",
            displayName = "Donated Processor Cycles",
            visitorPathsFromXmlData = listOf("processor", "donatedProcCycles")
        ).apply {
            withDescription("Dedicated cycles donated by this partition since hypervisor reboot")
            withCategory(ExUnoCategory.CPU)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "time_spent_waiting_for_dispatcher",
            displayName = "Time Spent Waiting For Dispatcher",
            visitorPathsFromXmlData = listOf("processor", "timeSpentWaitingForDispatch")
        ).apply {
            // This counter resets on partition reboot, not on hypervisor reboot like the cycle
            // counters above.
            withDescription("Timebase cycles spent waiting on physical processor, since partition reboot")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "instructions_performed",
            displayName = "Instructions Performed",
            visitorPathsFromXmlData = listOf("processor", "totalInstructions")
        ).apply {
            // On systems that do not report this attribute, the value is simply missing.
            withDescription("The number of instructions performed by the partition since the managed system was started. This attribute will be reported only in Power 8 systems")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "instruction_execution_time",
            displayName = "Instruction Execution Time",
            visitorPathsFromXmlData = listOf("processor", "totalInstructionsExecutionTime")
        ).apply {
            withDescription("The amount of time instruction counts were collected since the managed system was started. This attribute will be reported only in Power 8 systems")
            withCategory(ExUnoCategory.PERFORMANCE)
            withUnits(ExUnoUnit.UNITLESS)
            asCounter()
        },
        IBMHMCMetricDefinition(
            key = "utilized_memory",
            displayName = "Utilized Memory",
            visitorPathsFromParent = listOf("memory", "utilizedMem")
        ).apply {
            withDescription("Memory utilized by the partition")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            key = "assigned_memory",
            displayName = "Assigned Memory",
            visitorPathsFromXmlData = listOf("memory", "assignedMem")
        ).apply {
            withDescription("Memory assigned to the partition")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.MEBIBYTES)
            asFloat()
        },
        IBMHMCMetricDefinition(
            key = "used_memory_ratio",
            displayName = "Used Memory Ratio",
            calculatedType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
            numeratorKey = "utilized_memory",
            denominatorKey = "assigned_memory"
        ).apply {
            withDescription("Percentage of memory which is utilized")
            withCategory(ExUnoCategory.MEMORY)
            withUnits(ExUnoUnit.PERCENT)
            asFloat()
            // The metric is treated as healthy while it stays below 85.
            withMetadata("health_indicator_below_static_threshold", "85")
            withTags("KPI")
        },
        IBMHMCMetricDefinition(
                key = "current_dedicated_processing_units",
                displayName = "Current Dedicated Processing Units",
                xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionProcessorConfiguration",
                        "CurrentDedicatedProcessorConfiguration", "CurrentProcessors", "#content")
        ).apply {
            withDescription("Current dedicated processing units allocated to this VIOS.")
            withCategory(ExUnoCategory.CPU)
            asFloat()
        },
        IBMHMCMetricDefinition(
                key = "current_shared_processing_units",
                displayName = "Current Shared Processing Units",
                xmlVisitorPathsFromContent = listOf("content", "VirtualIOServer:VirtualIOServer", "PartitionProcessorConfiguration",
                        "CurrentSharedProcessorConfiguration", "CurrentProcessingUnits", "#content")
        ).apply {
            withDescription("Current shared processing units allocated to this VIOS.")
            withCategory(ExUnoCategory.CPU)
            asFloat()
        }
    )

    /**
     * One event per PartitionStates value, each watching the "state" metric, so renaming that
     * metric's key breaks every event. The event key is the lowercased enum name and the display
     * name is the state's toString().
     */
    private val eventDefinitions = PartitionStates.values().map { state ->
        IBMHMCEventDefinition(
            key = state.name.toLowerCase(),
            displayName = state.toString(),
            monitoredMetricKey = "state",
            severity = state.severity
        ).apply { withRecommendation(state.recommendation) }
    }

    /**
     * This block must stay below metricDefinitions and eventDefinitions. Object properties
     * initialize in textual order, so moving it above them would hand null lists to the resource
     * definition.
     */
    init {
        definition = IBMHMCResourceDefinition(
            key = "virtual_io_server",
            displayName = "Virtual IO Server",
            metricDefinitions = metricDefinitions,
            eventDefinitions = eventDefinitions,
            relevantXmlPathsForPreProcessing = listOf(
                "entry"
            ),
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
                metricPath = listOf("systemUtil", "utilSample", "viosUtil"),
                nestedResourceTypeDefinitions = listOf(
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
