/*
 * Links resources already in a collection result by reading the raw JSON responses again. It finds
 * which virtual machines run on which host and which volumes and networks each virtual machine
 * uses, and it matches storage hostnames to volume backend hosts. createRelationships runs the
 * steps in a fixed order. Each fill step builds a lookup map held in an instance field, and the
 * create step after it resolves that map's ids against resources in the collection result, adding
 * one relationship per matched pair. The resources must already be in the collection result, since
 * every lookup searches it.
 */
package com.garterel.ibm.powervc.utils

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.ibm.powervc.definitions.COLLECTION_DEFINITION
import com.garterel.ibm.powervc.http.RawDataCollector
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode

class RelationshipUtils {

    /**
     * One mapper is reused for every readTree call on the raw responses.
     */
    private val objectMapper = ObjectMapper()
    /**
     * Maps a hypervisor hostname to the ids of the virtual machines reported on it, filled from
     * the servers response.
     */
    private val hostServerMap = mutableMapOf<String, MutableList<String>>()
    /**
     * Maps a server id to the ids of its attached volumes; a server without the attached-volumes
     * field has no entry.
     */
    private val serverVolumeMap = mutableMapOf<String, List<String>>()
    /**
     * Maps a raw network name to the network resource in the collection result whose name metric
     * matches it.
     */
    private val networkNamesMap = mutableMapOf<String, IResource>()

    /**
     * The maps are never cleared here, so entries from an earlier call on the same instance stay
     * in use. Each map is filled right before the step that reads it. Any exception from a
     * relationship definition lookup propagates and stops the remaining steps.
     */
    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    fun createRelationships(
        collectionResult: ExUnoCollectionResult,
        rawDataCollector: RawDataCollector
    ) {
        fillHostServerMap(rawDataCollector)
        createHostServerRelationships(collectionResult)

        fillServerVolumeMap(rawDataCollector)
        createServerVolumeRelationships(collectionResult)

        fillNetworkNamesMap(rawDataCollector, collectionResult)
        createServerNetworkRelationships(collectionResult, rawDataCollector)

        createStorageVolumeRelationships(collectionResult)
    }

    private fun fillHostServerMap(rawDataCollector: RawDataCollector) {
        val virtualMachineRawData = rawDataCollector.virtualMachineRawData ?: return
        val json = objectMapper.readTree(virtualMachineRawData)
        // A missing servers field leaves the map untouched; a servers value that is not an array
        // is read but yields no entries.
        val vms = json.get("servers") ?: return

        val map = mutableMapOf<String, MutableList<String>>()

        if (vms.isArray) {
            for (vm in vms) {
                val vmId = vm.get("id")?.asText() ?: continue
                // Entries with no id or no hypervisor hostname are skipped, e.g. servers a and b
                // on h1 and c on h2 give {h1: [a, b], h2: [c]}.
                val hostname = vm.get("OS-EXT-SRV-ATTR:hypervisor_hostname")?.asText() ?: continue

                if (!map.containsKey(hostname)) {
                    map[hostname] = mutableListOf()
                }

                map[hostname]?.add(vmId)
            }
        }

        // putAll replaces the list for a hostname already present from an earlier call rather than
        // merging it.
        hostServerMap.putAll(map)
    }

    private fun fillServerVolumeMap(rawDataCollector: RawDataCollector) {
        val virtualMachineRawData = rawDataCollector.virtualMachineRawData ?: return
        val json = objectMapper.readTree(virtualMachineRawData)
        val servers = json.get("servers") ?: return

        if (servers.isArray) {
            for (server in servers) {
                val id = server.get("id")?.asText() ?: continue
                val volumesNode = server.get("os-extended-volumes:volumes_attached") ?: continue

                // A later entry with the same server id overwrites the earlier list, and volume
                // entries without an id are dropped, so [{id: v1}, {}] gives [v1].
                serverVolumeMap[id] = volumesNode.mapNotNull { volume -> volume.get("id")?.asText() }
            }
        }
    }

    private fun fillNetworkNamesMap(rawDataCollector: RawDataCollector, collectionResult: ExUnoCollectionResult) {
        // Network resources must already be in the collection result, because raw names are
        // resolved only against this list.
        val networks = collectionResult.getResourcesOfType("network")

        val networkRawData = rawDataCollector.networkRawData ?: return
        val json = objectMapper.readTree(networkRawData)
        val networksJson = json.get("networks") ?: return

        if (networksJson.isArray) {
            networksJson.forEach { network ->
                val name = network.get("name")?.asText() ?: return@forEach
                // find returns the first resource whose name metric equals the raw name, so if
                // several resources share a name only the first is linked.
                val resource = networks.find { resource ->
                    resource.getMetric("name").stringValue == name
                }

                if (resource != null) {
                    networkNamesMap[name] = resource
                }
            }
        }
    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    private fun createHostServerRelationships(collectionResult: ExUnoCollectionResult) {
        val hosts = collectionResult.getResourcesOfType("power_system")
        val servers = collectionResult.getResourcesOfType("virtual_machine")

        // Each key is a hypervisor hostname but is compared with each power_system's id metric, so
        // a host is linked only when its id metric holds that hostname; keys with no such host are
        // skipped.
        hostServerMap.keys.forEach { hostId ->
            val host = hosts.find { resource ->
                resource.getMetric("id").stringValue == hostId
            } ?: return@forEach

            // Server ids in the map with no virtual_machine resource produce nothing; the filter
            // scans all servers once per host.
            val hostServers = servers.filter { resource ->
                resource.getMetric("id").stringValue in hostServerMap[hostId].orEmpty()
            }

            hostServers.forEach { server ->
                val relationship = COLLECTION_DEFINITION
                    .getRelationshipDefinition("power_system", "virtual_machine")
                    .toRelationship(host, server)

                collectionResult.addRelationship(relationship)
            }
        }
    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    private fun createServerVolumeRelationships(collectionResult: ExUnoCollectionResult) {
        val servers = collectionResult.getResourcesOfType("virtual_machine")
        val volumes = collectionResult.getResourcesOfType("volume")

        // This step has the same shape as the host step: it resolves the server by id, then picks
        // the volume resources whose id is in its attached list.
        serverVolumeMap.keys.forEach { serverId ->
            val server = servers.find { resource ->
                resource.getMetric("id").stringValue == serverId
            } ?: return@forEach

            val serverVolumes = volumes.filter { resource ->
                resource.getMetric("id").stringValue in serverVolumeMap[serverId].orEmpty()
            }

            serverVolumes.forEach { volume ->
                val relationship = COLLECTION_DEFINITION
                    .getRelationshipDefinition("virtual_machine", "volume")
                    .toRelationship(server, volume)

                collectionResult.addRelationship(relationship)
            }
        }
    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    private fun createServerNetworkRelationships(
        collectionResult: ExUnoCollectionResult, rawDataCollector: RawDataCollector
    ) {
        val servers = collectionResult.getResourcesOfType("virtual_machine")

        // No map holds addresses, so the servers response is parsed again here.
        val virtualMachineRawData = rawDataCollector.virtualMachineRawData ?: return

        val node = objectMapper.readTree(virtualMachineRawData)
        val serversJson = node?.get("servers") as ArrayNode? ?: return

        serversJson.forEach { serverNode ->
            val id = serverNode.get("id")?.asText() ?: return@forEach

            // Servers in the raw response without a matching virtual_machine resource are skipped.
            val resource = servers.find {
                it.getMetric("id").stringValue == id
            } ?: return@forEach

            // Each key under "addresses" is the name of a network the server is attached to
            val addressNode = serverNode.get("addresses")
            val fieldNames = addressNode.fieldNames()

            while (fieldNames.hasNext()) {
                val networkName = fieldNames.next()
                // Keys are matched by network name: networkNamesMap is keyed by the "name" field,
                // and names with no matching "network" resource are skipped.
                val net = networkNamesMap[networkName] ?: continue

                // One relationship is added per network key, e.g. a server with addresses under
                // net-a and net-b links to both if each name is in networkNamesMap.
                val relationship = COLLECTION_DEFINITION
                    .getRelationshipDefinition("virtual_machine", "network")
                    .toRelationship(resource, net)

                collectionResult.addRelationship(relationship)
            }
        }
    }

    @Throws(DefinitionNotFoundException::class, InvalidValueException::class)
    private fun createStorageVolumeRelationships(collectionResult: ExUnoCollectionResult) {
        val storages = collectionResult.getResourcesOfType("storage")
        val volumes = collectionResult.getResourcesOfType("volume")

        // Each storage is compared with every volume, so the work grows with storages times
        // volumes; storages without a hostname value are skipped.
        storages.forEach { storage ->
            val hostname = storage.getMetric("hostname").stringValue ?: return@forEach

            volumes.forEach { volume ->
                val backendHost = volume.getMetric("backend_host").stringValue
                // A volume links when its backend_host equals the storage hostname exactly, e.g.
                // storage s1 with volumes on s1 and s2 yields one relationship; a null
                // backend_host never matches, since hostname is non-null here.
                if (hostname == backendHost) {
                    val relationship = COLLECTION_DEFINITION
                        .getRelationshipDefinition("storage", "volume")
                        .toRelationship(storage, volume)

                    collectionResult.addRelationship(relationship)
                }
            }
        }
    }
}
