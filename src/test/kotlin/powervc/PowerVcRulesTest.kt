/*
 * Checks the parsing and derivation steps of the collector one by one, with JSON written inline
 * instead of fetched. AuthenticationResponseParser builds a ServiceCatalog from a login token, and
 * StorageControllersResponseParser adds storage detail URLs to that same catalog. MetricUtils
 * converts JSON fields to typed metrics, and MetricEventProcessor turns statuses into events.
 * ResourceProcessor and RelationshipUtils turn raw collections into linked resources.
 * RawDataCollector carries the raw data: tests fill its properties directly, and the parsers read
 * from it.
 */
package powervc

import com.fasterxml.jackson.databind.ObjectMapper
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.IResource
import com.garterel.ibm.powervc.definitions.VirtualMachineDefinition
import com.garterel.ibm.powervc.definitions.VolumeDefinition
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.http.ServiceCatalog
import com.garterel.ibm.powervc.parsers.AuthenticationResponseParser
import com.garterel.ibm.powervc.parsers.StorageControllersResponseParser
import com.garterel.ibm.powervc.utils.MetricEventProcessor
import com.garterel.ibm.powervc.utils.MetricUtils
import com.garterel.ibm.powervc.utils.RelationshipUtils
import com.garterel.ibm.powervc.utils.ResourceProcessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/** The rules the PowerVC jobs rest on: service catalog, metric conversion, events from statuses, relationships. */
class PowerVcRulesTest {
    private val mapper = ObjectMapper()

    @Test
    fun `service catalog takes services by name and storage hosts only when an enabled available volume service`() {
        val raw = RawDataCollector().apply {
            // The catalog has a compute entry, a volumev3 entry, and a network entry named
            // neutron-legacy; only the first two are expected to yield URLs.
            loginResponseData = """{"token":{"project":{"id":"p9"},"catalog":[
                {"type":"compute","name":"nova","endpoints":[{"url":"https://pvc:8774/v2.1/p9"}]},
                {"type":"volumev3","name":"cinderv3","endpoints":[{"url":"https://pvc:9000/v3/p9"}]},
                {"type":"network","name":"neutron-legacy","endpoints":[{"url":"https://pvc:9696"}]}]}}"""
        }
        val catalog = AuthenticationResponseParser().parseAuthenticationResponse(raw)
        // Fixed paths are appended to each endpoint URL: os-hypervisors/detail with
        // with_servers=true, servers/detail, volumes/detail and os-hosts.
        assertEquals(listOf("https://pvc:8774/v2.1/p9/os-hypervisors/detail?with_servers=true", "https://pvc:8774/v2.1/p9/servers/detail",
            "https://pvc:9000/v3/p9/volumes/detail", "https://pvc:9000/v3/p9/os-hosts"),
            listOf(catalog.hypervisorUrl, catalog.serversUrl, catalog.volumesUrl, catalog.storageUrl))
        // Services not taken from the catalog leave lateinit properties unset, so reading them
        // throws rather than returning null.
        assertThrows<UninitializedPropertyAccessException> { catalog.networksUrl }
        assertThrows<UninitializedPropertyAccessException> { catalog.hostMetricsUrl }

        // Of four hosts only a qualifies: b is disabled, c is unavailable, and d runs
        // cinder-scheduler. A qualifying host name is appended to storageUrl.
        StorageControllersResponseParser(catalog).getVolumeHosts("""{"hosts":[
            {"host_name":"a","service":"cinder-volume","service-state":"enabled","service-status":"available"},
            {"host_name":"b","service":"cinder-volume","service-state":"disabled","service-status":"available"},
            {"host_name":"c","service":"cinder-volume","service-state":"enabled","service-status":"unavailable"},
            {"host_name":"d","service":"cinder-scheduler","service-state":"enabled","service-status":"available"}]}""")
        assertEquals(listOf("https://pvc:9000/v3/p9/os-hosts/a"), catalog.storageDetailsUrls)
    }

    @Test
    fun `metrics convert by data type and tags, a bad or blank value dropping only itself`() {
        // Fields that yield no metric here: the blank description, multiattach "maybe" as no
        // boolean, the null replication_status, and attach_count. The other fields still convert.
        val node = mapper.readTree("""{"id":"v1","name":"n","description":"  ","status":"error_restoring","bootable":"yes",
            "multiattach":"maybe","size":"20","encrypted":false,"attach_count":3,"replication_status":null}""")
        val metrics = MetricUtils.getMetricsFromNode(node, VolumeDefinition.DEFINITION.metricDefinitions).associate { it.type to it.stringValue }
        // status error_restoring becomes Error Restoring, bootable "yes" becomes true, size "20"
        // stays 20, and JSON false becomes the string false.
        assertEquals(mapOf("id" to "v1", "name" to "n", "status" to "Error Restoring", "bootable" to "true", "size" to "20", "encrypted" to "false"), metrics)

        // Entries without addr are skipped, and the addresses of all networks are joined in order
        // with commas into one value.
        val server = mapper.readTree("""{"addresses":{"a":[{"addr":"10.0.0.1"},{"version":4},{"addr":"10.0.0.2"}],"b":[{"addr":"fd00::1"}]}}""")
        val ips = MetricUtils.getListMetricFromObjectsWithArray(server, VirtualMachineDefinition.DEFINITION.getMetricDefinition("ip_addresses"))
        assertEquals("10.0.0.1,10.0.0.2,fd00::1", ips?.stringValue)
    }

    @Test
    fun `a status fires its own event only, at or above the severity asked, up to max_events`() {
        // health is always Ok, and only events whose type starts with status are kept below.
        fun vm(id: String, status: String): IResource = VirtualMachineDefinition.DEFINITION.let { d ->
            d.toResource(id, listOf(d.getMetricDefinition("id").toMetric(id), d.getMetricDefinition("status").toMetric(status),
                d.getMetricDefinition("health").toMetric("Ok")))
        }
        // Returns, for each resource in order, the status event types it received under the given
        // severity and max_events.
        fun events(severity: String, maxEvents: Int, vararg statuses: String): List<List<String>> {
            val result = ExUnoCollectionResult().apply { addResources(statuses.mapIndexed { i, s -> vm("vm$i", s) }) }
            val connectionInfo = ConnectionInfo().apply { set("event_severity", severity); set("max_events", "$maxEvents") }
            MetricEventProcessor(connectionInfo).addEventsToResources(result)
            return result.resources.map { resource -> resource.events.map { it.type }.filter { it.startsWith("status") } }
        }
        // At DEBUG every status fires, with the type status_ plus the status in lower case with
        // underscores: Shelved Offloaded gives status_shelved_offloaded.
        assertEquals(listOf(listOf("status_resize"), listOf("status_deleted"), listOf("status_shelved_offloaded")),
            events("DEBUG", 100, "Resize", "Deleted", "Shelved Offloaded"))
        // At WARNING, Resize falls below the threshold while Deleted and Error fire.
        assertEquals(listOf(emptyList(), listOf("status_deleted"), listOf("status_error")), events("WARNING", 100, "Resize", "Deleted", "Error"))
        // With max_events 1 the Deleted event is kept and the later resource's Error event is
        // dropped, so the cap counts across resources in order.
        assertEquals(listOf(emptyList(), listOf("status_deleted"), emptyList<String>()), events("WARNING", 1, "Resize", "Deleted", "Error"))
        // Off raises no status events, even for Error.
        assertEquals(listOf(emptyList<String>()), events("Off", 100, "Error"))
    }

    @Test
    fun `relationships join by hypervisor name, volume id, network name and backend host`() {
        val raw = RawDataCollector().apply {
            hostRawData = """{"hypervisors":[{"id":1,"hypervisor_hostname":"h1","service":{"host_display_name":"H1"}}]}"""
            // vm-1 runs on h1 with volumes vol-1 and vol-x and networks n1 and gone. vm-2 runs on
            // h2, which has no hypervisor entry.
            virtualMachineRawData = """{"servers":[
                {"id":"vm-1","name":"a","OS-EXT-SRV-ATTR:hypervisor_hostname":"h1","addresses":{"n1":[],"gone":[]},
                 "os-extended-volumes:volumes_attached":[{"id":"vol-1"},{"id":"vol-x"}]},
                {"id":"vm-2","name":"b","OS-EXT-SRV-ATTR:hypervisor_hostname":"h2","addresses":{}}]}"""
            volumeRawData = """{"volumes":[{"id":"vol-1","name":"v1","backend_host":"s1"},{"id":"vol-2","name":"v2","backend_host":"s2"}]}"""
            networkRawData = """{"networks":[{"id":"net-1","name":"n1"}]}"""
            storageRawData.add("""{"host":[{"registration":{"host_name":"s1","host_display_name":"S1"}}]}""")
        }
        val result = ExUnoCollectionResult().apply { addResources(ResourceProcessor.process(raw)) }
        RelationshipUtils().createRelationships(result, raw)
        val names = result.resources.associate { it.uniqueId to it.name }
        // Exactly four links: H1 to a by hypervisor name, a to v1 by volume id, a to n1 by network
        // name, and S1 to v1 by backend_host s1. Names with no resource (vol-x, gone, h2, s2) give
        // none.
        assertEquals(setOf("H1>a", "a>v1", "a>n1", "S1>v1"), result.relationships.map { "${names[it.resourceOneId]}>${names[it.resourceTwoId]}" }.toSet())
    }
}
