/*
 * Builds the full resource list for one collection by running each response parser over the same
 * raw data collector and joining their results. The order is fixed: hosts, virtual machines,
 * volumes, networks, then storage details. Any parser exception propagates out of process, and no
 * partial list is returned.
 */
package com.garterel.ibm.powervc.utils

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.result.IResource
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.parsers.HostResponseParser
import com.garterel.ibm.powervc.parsers.NetworkResponseParser
import com.garterel.ibm.powervc.parsers.StorageDetailsResponseParser
import com.garterel.ibm.powervc.parsers.VirtualMachineResponseParser
import com.garterel.ibm.powervc.parsers.VolumeResponseParser

object ResourceProcessor {

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class, KeyNotSpecifiedException::class)
    fun process(rawDataCollector: RawDataCollector): List<IResource> {
        val resources = mutableListOf<IResource>()

        resources.addAll(HostResponseParser(rawDataCollector).parseResources())
        resources.addAll(VirtualMachineResponseParser(rawDataCollector).parseResources())
        resources.addAll(VolumeResponseParser(rawDataCollector).parseResources())
        resources.addAll(NetworkResponseParser(rawDataCollector).parseResources())
        // Storage is the only kind whose raw data is checked before its parser is built.
        resources.addAll(processStorageDetails(rawDataCollector))

        return resources
    }

    private fun processStorageDetails(rawDataCollector: RawDataCollector): List<IResource> {
        val storageRawData = rawDataCollector.storageRawData

        // When the storage raw data is empty, no parser is created and an empty list is returned,
        // so the result has no storage resources.
        if (storageRawData.isNotEmpty()) {
            val parser = StorageDetailsResponseParser(rawDataCollector)
            return parser.parseResources()
        }

        return emptyList()
    }
}
