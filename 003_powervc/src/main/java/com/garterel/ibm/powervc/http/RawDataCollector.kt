/*
 * Mutable holder for one session's raw response bodies. The client fills it during login and the
 * later fetches, and the parsers read it back. The single-value fields keep only the last write,
 * while the storage list and the per-host metric maps accumulate.
 */
package com.garterel.ibm.powervc.http

class RawDataCollector {

    /**
     * Reading either field before login sets it throws UninitializedPropertyAccessException.
     */
    lateinit var authToken: String
    lateinit var loginResponseData: String

    /**
     * Stays null until the matching resource type is fetched.
     */
    var hostRawData: String? = null
    var virtualMachineRawData: String? = null
    var networkRawData: String? = null
    var volumeRawData: String? = null

    val storageRawData: MutableList<String> = mutableListOf()

    /**
     * Keyed by host id, so a repeat response for the same host replaces the earlier one.
     */
    val hostCpuMeasures: MutableMap<String, String> = mutableMapOf()
    val hostMemoryMeasures: MutableMap<String, String> = mutableMapOf()

    enum class ResourceType { HOST, SERVER, VOLUME, NETWORK }

    fun setResponse(rawData: String, type: ResourceType) {

        when (type) {
            ResourceType.HOST -> hostRawData = rawData
            ResourceType.SERVER -> virtualMachineRawData = rawData
            ResourceType.NETWORK -> networkRawData = rawData
            ResourceType.VOLUME -> volumeRawData = rawData
        }
    }

    fun addStorageDetails(data: String) {
        storageRawData.add(data)
    }

    fun setRuntimeMetricData(hostId: String, url: String, rawData: String) {

        when {
            // The CPU check runs first. A URL matching neither name is ignored.
            url.contains("compute.node.cpu.percent") -> hostCpuMeasures[hostId] = rawData
            url.contains("compute.node.memory.percent") -> hostMemoryMeasures[hostId] = rawData
        }
    }
}
