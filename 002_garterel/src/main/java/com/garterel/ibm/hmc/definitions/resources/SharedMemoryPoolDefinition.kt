/*
 * Builds, once, the fixed description of a shared memory pool resource: which metrics it has,
 * where each value comes from, and how the pool links to a parent resource. Metric values come
 * from three places: XML paths under the pool's SharedMemoryPool content, fields named by
 * phypMetricResponsePath, and values calculated from other metrics by key. The init block gathers
 * these into metricDefinitions and pairs them with an empty event list. It then wraps both in the
 * public definition, together with the metric endpoint path, the resource path and the parent XML
 * paths.
 */
package com.garterel.ibm.hmc.definitions.resources

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.ibm.hmc.XML_TEXT_CONTENT

/**
 * As a Kotlin object, its init block runs once, on first access, so every caller shares the same
 * definition and lists.
 */
object SharedMemoryPoolDefinition {
    /**
     * Assigned last in init because it reads metricDefinitions and eventDefinitions, which must
     * already be set by then.
     */
    val definition: IBMHMCResourceDefinition

    /**
     * Calculated entries refer to other entries by key, so allocated_memory, available_memory and
     * used_memory must stay in this list for used_memory and utilization to have inputs.
     */
    private val metricDefinitions: List<IBMHMCMetricDefinition>
    /**
     * Left empty in init, so this resource defines no events.
     */
    private val eventDefinitions: List<IBMHMCEventDefinition>

    /**
     * Defines the metric "allocated_memory"
     */
    private fun allocatedMemory(): IBMHMCMetricDefinition = IBMHMCMetricDefinition("allocated_memory", "Allocated Memory", listOf("content", "SharedMemoryPool:SharedMemoryPool", "CurrentPoolMemory", XML_TEXT_CONTENT))
        .withDescription("Allocated Memory for this Shared Memory Pool")
        .withCategory(ExUnoCategory.MEMORY)
        .withUnits(ExUnoUnit.MEBIBYTES)
        .asFloat()

    /**
     * Defines the metric "available_memory"
     */
    private fun availableMemory(): IBMHMCMetricDefinition = IBMHMCMetricDefinition("available_memory", "Available Memory", listOf("content", "SharedMemoryPool:SharedMemoryPool", "CurrentAvailablePoolMemory", XML_TEXT_CONTENT))
        .withDescription("Available Memory for this Shared Memory Pool")
        .withCategory(ExUnoCategory.MEMORY)
        .withUnits(ExUnoUnit.MEBIBYTES)
        .asFloat()

    /**
     * Defines the metric "maximum_memory"
     */
    private fun maximumMemory(): IBMHMCMetricDefinition = IBMHMCMetricDefinition("maximum_memory", "Maximum Memory", listOf("content", "SharedMemoryPool:SharedMemoryPool", "CurrentMaximumPoolMemory", XML_TEXT_CONTENT))
        .withDescription("Maximum Memory this pool can have allocated")
        .withCategory(ExUnoCategory.MEMORY)
        .withUnits(ExUnoUnit.MEBIBYTES)
        .asFloat()

    /**
     * Defines the metric "used_memory"
     */
    private fun usedMemory(): IBMHMCMetricDefinition = IBMHMCMetricDefinition("used_memory", "Used Memory",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.DIFFERENCE, minuend = "allocated_memory", subtrahend = "available_memory")
        .withCategory(ExUnoCategory.MEMORY)
        .withUnits(ExUnoUnit.MEBIBYTES)
        .asFloat()
        .withDescription("Memory used in this Shared Memory Pool")

    /**
     * Defines the metric "utilization"
     */
    private fun utilization(): IBMHMCMetricDefinition = IBMHMCMetricDefinition("utilization", "Utilization",
            calculatedMetricType = IBMHMCMetricDefinition.CalculatedType.PERCENT, numerator = "used_memory", denominator = "allocated_memory")
        .withDescription("Percentage of memory which is utilized")
        .withCategory(ExUnoCategory.MEMORY)
        .withUnits(ExUnoUnit.PERCENT)
        .asFloat()
        .withMetadata("health_indicator_below_static_threshold", "85")
        .withTags("KPI")


    /**
     * Calls each private builder once. The read metrics come first in the list, then the
     * calculated ones, with used_memory placed ahead of utilization, which uses it as its
     * numerator.
     */
    init  {

        // Worked example: an allocated_memory of 4096 MiB and an available_memory of 1024 MiB give
        // a used_memory of 4096 - 1024 = 3072 MiB, which utilization then sets against the 4096
        // MiB allocated. The id entry is the only one marked as key and as external identifier,
        // and it is read as an integer from PoolID. Note that deduplicated_memory is in bytes
        // while the other memory metrics are in mebibytes. Page faults and page delays are
        // counters that total from pool start rather than samples.
        metricDefinitions = listOf(
                powerSystemKey,
                IBMHMCMetricDefinition("id", "ID", listOf("content", "SharedMemoryPool:SharedMemoryPool", "PoolID", XML_TEXT_CONTENT), listOf("id"), nameIndex = 0)
                        .withDescription("The ID of the shared memory pool")
                        .asKey()
                        .withUnits(ExUnoUnit.UNITLESS)
                        .asInteger()
                        .asExternalIdentifier(),
                IBMHMCMetricDefinition("memory_assigned_to_logical_partitions", "Memory Assigned To Logical Partitions", phypMetricResponsePath = listOf("assignedMemToLpars"))
                        .withDescription("The total amount of physical memory that is used by all partitions in the shared memory pool")
                        .withCategory(ExUnoCategory.MEMORY)
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .asFloat(),
                IBMHMCMetricDefinition("memory_assigned_to_system_firmware", "Memory Assigned To System Firmware", phypMetricResponsePath = listOf("assignedMemToSysFirmware"))
                        .withDescription("The total amount of physical memory that is used by system firmware in the shared memory pool")
                        .withCategory(ExUnoCategory.MEMORY)
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .asFloat(),
                IBMHMCMetricDefinition("io_entitled_memory","I/O Entitled Memory", phypMetricResponsePath = listOf("totalIOMem"))
                        .withDescription("The total amount of I/O entitled memory currently mapped by all partitions in the shared memory pool")
                        .withCategory(ExUnoCategory.MEMORY)
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .asFloat(),
                IBMHMCMetricDefinition("io_mapped_memory","I/O Mapped Memory", phypMetricResponsePath = listOf("mappedIOMemToLpars"))
                        .withDescription("The total I/O mapped memory of all active partitions served by pool")
                        .withCategory(ExUnoCategory.MEMORY)
                        .withUnits(ExUnoUnit.MEBIBYTES)
                        .asFloat(),
                IBMHMCMetricDefinition("page_faults","Page Faults", phypMetricResponsePath = listOf("pageFaults"))
                        .withDescription("The total number of page faults that have occurred since the initialization of the pool")
                        .withCategory(ExUnoCategory.PERFORMANCE)
                        .withUnits(ExUnoUnit.UNITLESS)
                        .asCounter(),
                IBMHMCMetricDefinition("page_delays","Page Delays", phypMetricResponsePath = listOf("pageDelays"))
                .withDescription("The total page in delay in microseconds spent waiting for the page faults indicated above since the initialization of the pool")
                        .withCategory(ExUnoCategory.PERFORMANCE)
                        .withUnits(ExUnoUnit.MICROSECONDS)
                        .asCounter(),
                IBMHMCMetricDefinition("deduplicated_memory","Deduplicated Memory", phypMetricResponsePath = listOf("dedupedMemInPool"))
                        .withDescription("The most recently collected number of bytes in the pool that are coalesced")
                        .withCategory(ExUnoCategory.MEMORY)
                        .withUnits(ExUnoUnit.BYTES)
                        .asFloat(),
                IBMHMCMetricDefinition("processor_cycles_used_for_deduplication","Processor Cycles Used For Deduplication", phypMetricResponsePath = listOf("utilizedProcCyclesForDedup"))
                        .withDescription("Most recently collected number of CPU cycles that the hypervisor has spent on deduplication for the AMS pool")
                        .withCategory(ExUnoCategory.PERFORMANCE)
                        .withUnits(ExUnoUnit.UNITLESS)
                        .asFloat(),
                allocatedMemory(),
                availableMemory(),
                maximumMemory(),
                usedMemory(),
                utilization()
        )
        // An empty list rather than null, so the resource definition always receives a list.
        eventDefinitions = listOf()

        // The metric endpoint path runs from systemUtil through utilSample to sharedMemoryPool,
        // and resourcePath names the entry element that holds the XML content paths.
        // parentXmlPaths ties the pool to the Virtual I/O Server definition through two element
        // paths, one for each paging service partition. Reading
        // VirtualIoServerDefinition.definition here also triggers that object's own initialization
        // if it has not already run.
        definition = IBMHMCResourceDefinition(
                type = "shared_memory_pool",
                typeLabel = "Shared Memory Pool",
                hmcMetricDefinitions = metricDefinitions,
                hmcEventDefinitions = eventDefinitions,
                metricEndpoint = IBMHMCResourceDefinition.MetricEndpoint(listOf("systemUtil", "utilSample", "sharedMemoryPool")),
                resourcePath = listOf("entry"),
                parentXmlPaths = mapOf(
                        VirtualIoServerDefinition.definition to listOf(listOf("content", "SharedMemoryPool:SharedMemoryPool", "PagingServicePartitionOne"), listOf("content", "SharedMemoryPool:SharedMemoryPool", "PagingServicePartitionTwo"))
                )
        )
    }
}
