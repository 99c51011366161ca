/*
 * Defines how the program describes a power system: which values it collects, which events it
 * raises on them, and where on the management console it finds the system and its children. Each
 * metric gets its value from a path in the managed-system XML, a path in the utilization response,
 * a lambda over metrics already on the resource, or a difference or percent of two other metrics
 * named by key. One event is created for each ManagedSystemStatus value, and every event watches
 * the "state" metric. Everything is bundled into the public definition, which also ties four child
 * resource types to link paths in the same XML. Metrics refer to each other by key string, so
 * renaming a key means updating every entry that names it.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.ManagedSystemStatus
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

/**
 * Definition of the "power_system" resource type.
 */
object PowerSystemDefinition {

    /**
     * Each entry maps a metric key to where its value comes from: a path into the managed-system
     * XML, a path into the utilization data (phypMetricResponsePath), a computed value, or a difference or
     * percent of other metrics in this list.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition> = listOf(
            IBMHMCMetricDefinition("mtms", "MTMS", phypMetricResponsePath = listOf("systemUtil", "utilInfo", "mtms")) { resource ->
                // Combines machine type, model and serial number as "<type>-<model>*<serial>"
                val mtmsParts = resource.metrics.filter { metric -> (metric.type == "machine_type" || metric.type == "model" || metric.type == "serial_number") }
                // firstOrNull takes the first metric of each type, so if a type appears more than
                // once the earlier one wins; stringValue may itself be null.
                val mt = mtmsParts.firstOrNull { it.type == "machine_type" }?.stringValue
                val model = mtmsParts.firstOrNull { it.type == "model" }?.stringValue
                val serial = mtmsParts.firstOrNull { it.type == "serial_number" }?.stringValue
                // If any of the three parts is missing, the lambda gives null rather than a
                // partial string; with machine type "1234", model "ABC" and serial "XYZ" the
                // result is "1234-ABC*XYZ".
                if (mt == null || model == null || serial == null) {
                    null
                } else {
                    "$mt-$model*$serial"
                }
            }.apply {
                // mtms is the only entry in this list marked with asKey(); its value comes from
                // machine_type, model and serial_number, whose definitions appear further down, so
                // it can only resolve once those three are present on the resource.
                asKey()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Machine Type, Model, and Serial Number of the Power System")
            },
            IBMHMCMetricDefinition("name", "Name", listOf("content", "ManagedSystem:ManagedSystem", "SystemName", XML_TEXT_CONTENT), listOf("systemUtil", "utilInfo", "name")).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Name")
            },
            IBMHMCMetricDefinition("hostname", "Hostname", listOf("content", "ManagedSystem:ManagedSystem", "Hostname", XML_TEXT_CONTENT)).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Hostname")
            },
            IBMHMCMetricDefinition("ip_address", "IP Address", listOf("content", "ManagedSystem:ManagedSystem", "PrimaryIPAddress", XML_TEXT_CONTENT)).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("IP Address")
            },
            IBMHMCMetricDefinition("machine_type", "Machine Type", listOf("content", "ManagedSystem:ManagedSystem", "MachineTypeModelAndSerialNumber", "MachineType", XML_TEXT_CONTENT)).apply {
                asProperty()
                asInteger()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Machine Type")
            },
            IBMHMCMetricDefinition("model", "Model", listOf("content", "ManagedSystem:ManagedSystem", "MachineTypeModelAndSerialNumber", "Model", XML_TEXT_CONTENT)).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Model")
            },
            IBMHMCMetricDefinition("serial_number", "Serial Number", listOf("content", "ManagedSystem:ManagedSystem", "MachineTypeModelAndSerialNumber", "SerialNumber", XML_TEXT_CONTENT)).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Serial Number")
            },
            IBMHMCMetricDefinition("configurable_processor_units", "Configurable Processor Units", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemProcessorConfiguration", "ConfigurableSystemProcessorUnits", XML_TEXT_CONTENT)).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                withDescription("Number of processing units that are configurable")
                // This reads the same ConfigurableSystemProcessorUnits element as
                // configurable_processing_units, but lists it as a DETAILS property rather than
                // under CPU.
                asFloat()
            },
            IBMHMCMetricDefinition("used_memory", "Used Memory",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.DIFFERENCE,
                    minuend = "total_memory",
                    subtrahend = "available_memory").apply {
                // Computed as total_memory minus available_memory, both given in MEBIBYTES: for
                // example, 65536 minus 16384 gives 49152.
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
                withDescription("Total Memory installed on the system")
            },
            IBMHMCMetricDefinition("total_memory", "Total Memory", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "InstalledSystemMemory", XML_TEXT_CONTENT)).apply {
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
                withDescription("Total Memory installed on the system")
            },
            IBMHMCMetricDefinition("configured_pool_size", "Configured Pool Size", phypMetricResponsePath = listOf("systemUtil", "utilSample", "physicalProcessorPool", "configurablePoolProcUnits")).apply {
                asProperty()
                withCategory(ExUnoCategory.DETAILS)
                withUnits(ExUnoUnit.UNITLESS)
                asFloat()
                withDescription("Configured pool size in processing units")
            },
            IBMHMCMetricDefinition("state", "State", listOf("content", "ManagedSystem:ManagedSystem", "State", XML_TEXT_CONTENT),
                    transformations = linkedSetOf(
                        IBMHMCMetricDefinition.Transformation.SURROUND_HYPHEN_WITH_SPACE,
                        IBMHMCMetricDefinition.Transformation.SPLIT_CAMEL_CASE,
                        IBMHMCMetricDefinition.Transformation.CAPITALIZE_ALL_FIRST_LETTERS
                    )).apply {
                withDescription("Current state")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
                // The comparison value "Operating" is written as a capitalized word, the form the
                // transformations above are named for, rather than as the raw XML text.
                withMetadata("health_indicator_equals_static_threshold", "Operating")
                // state and used_memory_ratio are the only entries tagged KPI, and each carries a
                // static health threshold in its metadata.
                withTags("KPI")
            },
            IBMHMCMetricDefinition("used_memory_ratio", "Used Memory Ratio",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
                    numerator = "used_memory",
                    denominator = "total_memory").apply {
                withDescription("Percentage of memory which is assigned")
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.PERCENT)
                asFloat()
                // The threshold is given as the string "85", and the unit is PERCENT, so it is
                // read against the same scale as this ratio.
                withMetadata("health_indicator_below_static_threshold", "85")
                withTags("KPI")
            },
            IBMHMCMetricDefinition("available_memory_ratio", "Available Memory Ratio",
                    calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.PERCENT,
                    numerator = "available_memory",
                    denominator = "total_memory").apply {
                withDescription("Percentage of memory which is available for assignment")
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.PERCENT)
                asFloat()
            },
            IBMHMCMetricDefinition("physical_system_attention_led_is_on", "Physical System Attention LED Is On", listOf("content", "ManagedSystem:ManagedSystem", "PhysicalSystemAttentionLEDState", XML_TEXT_CONTENT)).apply {
                // asBoolean turns the LED state text from the XML into a true or false value for
                // this metric.
                withDescription("LED state")
                withCategory(ExUnoCategory.STATUS)
                withUnits(ExUnoUnit.UNITLESS)
                asBoolean()
            },
            IBMHMCMetricDefinition("memory_defragmentation_state", "Memory Defragmentation State", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "MemoryDefragmentationState", XML_TEXT_CONTENT),
                    transformations = setOf(IBMHMCMetricDefinition.Transformation.STRIP_UNDERSCORES)).apply {
                // STRIP_UNDERSCORES is the only transformation here, set with setOf because order
                // does not matter for a single entry.
                withDescription("Memory defragmentation state")
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.UNITLESS)
                asString()
            },
            IBMHMCMetricDefinition("cycles_spent_starting_processes", "Cycles Spent Starting Processes", phypMetricResponsePath = listOf("systemUtil", "utilSample", "timeBasedCycles")).apply {
                // This and the other counters hold running totals since the hypervisor last
                // loaded, so a single reading is not a rate.
                withDescription("Processing Start Time in cycles since the hypervisor initially loaded")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("firmware_utilized_processor_cycles", "Firmware Utilized Processor Cycles", phypMetricResponsePath = listOf("systemUtil", "utilSample", "systemFirmware", "utilizedProcCycles")).apply {
                withDescription("Cycles utilized by the Power Hypervisor since IPL")
                withCategory(ExUnoCategory.PERFORMANCE)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("firmware_assigned_memory", "Firmware Assigned Memory", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "MemoryUsedByHypervisor", XML_TEXT_CONTENT)).apply {
                withDescription("Memory assigned to the system firmware")
                withCategory(ExUnoCategory.MEMORY)
                // The unit is BYTES, not the MEBIBYTES used by the other memory metrics, so
                // convert it before combining it with them.
                withUnits(ExUnoUnit.BYTES)
                asFloat()
            },
            IBMHMCMetricDefinition("total_processing_units", "Total Processing Units", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemProcessorConfiguration", "InstalledSystemProcessorUnits", XML_TEXT_CONTENT)).apply {
                // Together with available_processing_units and configurable_processing_units, this
                // gives the processor capacity figures read from
                // AssociatedSystemProcessorConfiguration.
                withDescription("Total processing units installed on the system")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asFloat()
            },
            IBMHMCMetricDefinition("available_processing_units", "Available Processing Units", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemProcessorConfiguration", "CurrentAvailableSystemProcessorUnits", XML_TEXT_CONTENT)).apply {
                withDescription("Number of processing units available for assignment")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asFloat()
            },
            IBMHMCMetricDefinition("configurable_processing_units", "Configurable Processing Units", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemProcessorConfiguration", "ConfigurableSystemProcessorUnits", XML_TEXT_CONTENT)).apply {
                withDescription("Number of processing units that are configurable")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asFloat()
            },
            IBMHMCMetricDefinition("available_memory", "Available Memory", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "CurrentAvailableSystemMemory", XML_TEXT_CONTENT)).apply {
                withDescription("Free memory which is available for assignment")
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },
            IBMHMCMetricDefinition("configurable_memory", "Configurable Memory", listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "ConfigurableSystemMemory", XML_TEXT_CONTENT)).apply {
                withDescription("Memory that can be configured on the system")
                withCategory(ExUnoCategory.MEMORY)
                withUnits(ExUnoUnit.MEBIBYTES)
                asFloat()
            },
            IBMHMCMetricDefinition("total_processor_pool_cycles", "Total Processor Pool Cycles", phypMetricResponsePath = listOf("systemUtil", "utilSample", "physicalProcessorPool", "totalPoolCycles")).apply {
                // The total and utilized pool cycle counters come from the same
                // physicalProcessorPool block, so they describe the same sample.
                withDescription("Counter of total processor cycles assigned to pool since hypervisor reboot")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("utilized_processor_pool_cycles", "Utilized Processor Pool Cycles", phypMetricResponsePath = listOf("systemUtil", "utilSample", "physicalProcessorPool", "utilizedPoolCycles")).apply {
                withDescription("Counter of utilized processor cycles assigned to pool since hypervisor reboot")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("available_processor_pool_cycles", "Available Processor Pool Cycles", phypMetricResponsePath = listOf("systemUtil", "utilSample", "physicalProcessorPool", "currAvailablePoolProcUnits")).apply {
                // The source field is currAvailablePoolProcUnits from the pool block, registered
                // with asCounter like the cycle fields beside it.
                withDescription("Current available pool processing units")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            },
            IBMHMCMetricDefinition("borrowed_processor_pool_cycles", "Borrowed Processor Pool Cycles", phypMetricResponsePath = listOf("systemUtil", "utilSample", "physicalProcessorPool", "borrowedPoolProcUnits")).apply {
                // The last metric in the list; it reads borrowedPoolProcUnits from the same
                // physicalProcessorPool block as the entries above.
                withDescription("Processing units which are being borrowed from dedicated partition")
                withCategory(ExUnoCategory.CPU)
                withUnits(ExUnoUnit.UNITLESS)
                asCounter()
            }
    )

    // One event per managed system status, raised on the "state" metric
    private val eventDefinitions: List<IBMHMCEventDefinition> = ManagedSystemStatus.values().map { value ->
        IBMHMCEventDefinition(value.name.toLowerCase(), value.toString(), "state", value.severity).apply {
            // Each event carries the recommendation stored on its status value.
            withRecommendation(value.recommendation)
        }
    }

    /**
     * This is the only public member: the metric and event lists are private and reach the rest of
     * the program only through this definition. The ManagementConsole endpoint is queried with
     * resourcePath "entry"; the empty relative path makes the metric endpoint use that same
     * resource; and each of the four children appears both as a metric child and with the XML link
     * path under the managed-system content where its links are found.
     */
    val definition: IBMHMCResourceDefinition = IBMHMCResourceDefinition(
            type = "power_system",
            typeLabel = "Power System",
            hmcMetricDefinitions = metricDefinitions,
            hmcEventDefinitions = eventDefinitions,
            endpoint = "/rest/api/uom/ManagementConsole",
            resourcePath = listOf("entry"),
            metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(
                    resourcePathRelativeToParent = emptyList(),
                    childDefinitions = listOf(
                            VirtualIoServerDefinition.definition,
                            SharedMemoryPoolDefinition.definition,
                            SharedProcessorPoolDefinition.definition,
                            LogicalPartitionDefinition.definition
                    )
            ),
            childXmlPaths = mapOf(
                    SharedMemoryPoolDefinition.definition to listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemMemoryConfiguration", "SharedMemoryPool", "link"),
                    LogicalPartitionDefinition.definition to listOf("content", "ManagedSystem:ManagedSystem", "AssociatedLogicalPartitions", "link"),
                    VirtualIoServerDefinition.definition to listOf("content", "ManagedSystem:ManagedSystem", "AssociatedVirtualIOServers", "link"),
                    SharedProcessorPoolDefinition.definition to listOf("content", "ManagedSystem:ManagedSystem", "AssociatedSystemProcessorConfiguration", "SharedProcessorPool", "link")
            ))
}
