/*
 * Checks the rules the HMC collection rests on, mostly without a server: XmlParser turning XML
 * into JSON-like objects, ResourceProcessor turning parsed endpoints into resources and adding
 * calculated metrics, resourcesToCollect applying collect_ settings, retries on a busy answer,
 * RelationshipProcessor linking resources through hrefs, and the MergeKey matching rule. Most
 * tests build resources directly with toResource and toMetric on the metric definitions. The
 * collect_ and retry tests instead start an HmcStandIn on a free port and run a full collection
 * through the provider helper from HmcJobsTest's companion. They then read the requests that
 * server recorded.
 */
package hmc

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoRelationship
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.FiberChannelAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.FiberChannelPortDefinition
import com.garterel.ibm.hmc.definitions.resources.GenericAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.GenericVirtualAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.LogicalPartitionDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.definitions.resources.StorageAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.TempResource.MergeKey
import com.garterel.ibm.hmc.definitions.resources.powerSystemKey
import com.garterel.ibm.hmc.processors.RelationshipProcessor
import com.garterel.ibm.hmc.processors.ResourceProcessor
import com.garterel.ibm.hmc.xml.XmlParser
import hmc.HmcJobsTest.Companion.freePort
import hmc.HmcJobsTest.Companion.provider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

/** The rules the HMC jobs rest on: Atom/XML into resources, transformations and calculated metrics, collect_*, retry, matching. */
class HmcRulesTest {
    /**
     * Path of the managed system used as the parent endpoint. lpar1 nests under it, and the retry
     * test counts recorded requests equal to "GET $lpar1" exactly, so both strings must stay in
     * this path-only form.
     */
    private val ms = "/rest/api/uom/ManagedSystem/0b12553c-10dd-3655-90b8-8c1fd720c286"
    private val lpar1 = "$ms/LogicalPartition/22222222-0000-0000-0000-000000000001"

    /** A stand-in document as the HMC at https://hmc:12443 would send it, parsed as the client parses XML. */
    private fun parsed(name: String) = XmlParser.parse(
        File("stubs/hmc/data", name).readLines().filterNot { it.startsWith("#") }.joinToString("\n").replace("{base}", "https://hmc:12443"))

    @Test
    fun `Atom entries become resources with typed metrics, path-only hrefs and the MTMS of the managed system`() {
        val text = XmlParser.parse("<a n=\"007\"><b>1.5</b><b>1E5</b><c>true</c><d>12</d><e> R&amp;D </e></a>").getAsJsonObject("a")
        // Expected, in order: attribute n as the string "007", so leading zeros survive. The two
        // <b> elements form an array whose first content is the number 1.5 while 1E5 stays a
        // string. c is boolean true, d is the number 12, and e is decoded from &amp; and trimmed
        // of its spaces. Element text sits under #content, while attributes sit directly on the
        // object.
        assertEquals(listOf("\"007\"", "[{\"#content\":1.5},{\"#content\":\"1E5\"}]", "true", "12", "\"R&D\""),
            listOf(text["n"], text["b"], text.getAsJsonObject("c")["#content"], text.getAsJsonObject("d")["#content"], text.getAsJsonObject("e")["#content"]).map { it.toString() })

        // The partition endpoint names this system endpoint as its parentEndpoint, and
        // power_system_mtms 8286-42A*21ABCDE is expected on the partition resource, as the test
        // name says it comes from the managed system.
        val system = Endpoint(ms, PowerSystemDefinition.definition).apply { jsonResult = parsed("managed-system.xml") }
        val partition = Endpoint(lpar1, LogicalPartitionDefinition.definition, parentEndpoint = system).apply { jsonResult = parsed("lpar-1.xml") }
        // Only LogicalPartitionDefinition is passed, so only the partition endpoint is expected to
        // become a resource; single() fails if processing yields none or several.
        val resource = ResourceProcessor(listOf(LogicalPartitionDefinition.definition)).processResources(listOf(partition)).single()
        assertEquals(listOf("1", "lpar1", "Running", "Not Migrating", "false", "8286-42A*21ABCDE"),
            listOf("id", "name", "state", "migration_state", "power_on_with_hypervisor", "power_system_mtms").map { resource.getMetricStringValue(it) })
        // id must be flagged as a key metric, not just carry the value 1.
        assertTrue(resource.getMetric("id").isKey)
        assertEquals(listOf(lpar1), resource.hrefs)
        // Child links are grouped by the definition they resolve to: a VirtualSCSIClientAdapter
        // link is filed under GenericVirtualAdapterDefinition.
        assertEquals(listOf("/rest/api/uom/LogicalPartition/22222222-0000-0000-0000-000000000001/VirtualSCSIClientAdapter/66666666-0000-0000-0000-000000000001"),
            resource.childHrefsByType[GenericVirtualAdapterDefinition.definition])
    }

    @Test
    fun `state texts are transformed and sums, differences and percents are calculated, none from missing or zero inputs`() {
        val state = PowerSystemDefinition.definition.getMyMetricDefinition("state")
        // Transformation handles hyphens, camelCase and lower case: error-dump in progress becomes
        // Error - Dump In Progress, and notActivated becomes Not Activated.
        assertEquals(listOf("Error - Dump In Progress", "Not Activated", "Operating"),
            listOf("error-dump in progress", "notActivated", "operating").map { state.toMetric(it).stringValue })
        // Underscores count as word breaks too: Not_In_Progress becomes Not In Progress.
        assertEquals("Not In Progress", PowerSystemDefinition.definition.getMyMetricDefinition("memory_defragmentation_state").toMetric("Not_In_Progress").stringValue)

        // available_memory is fixed at 250 so that only total_memory differs between the two
        // systems.
        fun system(total: Double) = PowerSystemDefinition.definition.let { d ->
            d.toResource(listOf(d.getMyMetricDefinition("mtms").toMetric("8286-42A*1"), d.getMyMetricDefinition("total_memory").toMetric(total),
                d.getMyMetricDefinition("available_memory").toMetric(250.0)))
        }
        val systems = listOf(system(1000.0), system(0.0))
        ResourceProcessor(listOf(PowerSystemDefinition.definition)).addCalculatedMetricsToResources(systems)
        // With total 1000: used = 1000 - 250 = 750, used ratio = 750 / 1000 * 100 = 75, available
        // ratio = 250 / 1000 * 100 = 25.
        assertEquals(listOf(750.0, 75.0, 25.0), listOf("used_memory", "used_memory_ratio", "available_memory_ratio").map { systems[0].getMetricNumberValue(it) })
        // With total 0 the difference is still computed, 0 - 250 = -250, but the ratio is left out
        // rather than divided by zero.
        assertEquals(listOf(-250.0, null), listOf("used_memory", "used_memory_ratio").map { systems[1].getMetricNumberValue(it) })

        // Every adapter gets the same power system key and physical location, so only the counters
        // differ.
        fun adapter(vararg counters: Pair<String, Long>) = GenericAdapterDefinition.definition.let { d ->
            d.toResource(listOf(powerSystemKey.toMetric("8286-42A*1"), d.getMyMetricDefinition("physical_location").toMetric("P1")) +
                counters.map { (type, value) -> d.getMyMetricDefinition(type).toMetric(value) })
        }
        val adapters = listOf(adapter("sent_throughput" to 1000L, "received_throughput" to 2000L), adapter("sent_throughput" to 1000L))
        ResourceProcessor(listOf(GenericAdapterDefinition.definition)).addCalculatedMetricsToResources(adapters)
        // throughput is sent plus received, 1000 + 2000 = 3000. The second adapter lacks
        // received_throughput, so it gets no sum at all rather than 1000.
        assertEquals(listOf(3000L, null), adapters.map { it.getMetricNumberValue("throughput") })
    }

    @Test
    fun `collect_ switches drop a type and its requests, Power System stays and a switched-on type brings the types it is made of`() {
        val info = ConnectionInfo().apply {
            set("collect_logical_partition", "False"); set("collect_power_system", "False"); set("collect_network_adapter", "True")
        }
        // The switches are passed as the strings False and True.
        val types = IBMHMCCollectionResultDefinition.resourcesToCollect(info).map { it.type }
        assertFalse("logical_partition" in types)
        // power_system is kept although switched off, and network_adapter brings in the adapter
        // types it is made of; the message lists the types on failure.
        assertTrue(types.containsAll(listOf("power_system", "shared_adapter", "generic_adapter", "fiber_channel_adapter")), "$types")

        val port = freePort()
        // use closes the server after the block, even when an assertion fails.
        HmcStandIn(port).start().use { standIn ->
            val result = provider(port, "collect_logical_partition" to "False", "collect_shared_storage_pool" to "False").collect()
            assertEquals(0, result.getResourcesOfType("logical_partition").size)
            // virtual_io_server resources are still collected while logical_partition is off.
            assertEquals(1, result.getResourcesOfType("virtual_io_server").size)
            // Switched-off types must not even be requested: no recorded request may contain these
            // path segments.
            assertFalse(standIn.requests.any { "LogicalPartition" in it || "SSP" in it || "SharedStoragePool" in it }, "${standIn.requests}")
        }
    }

    @Test
    fun `a 500 saying Try the operation again is requested again up to max_retries`() {
        // Two runs. With max_retries 3 the repeat after the busy answer succeeds and state is
        // read. With 0 the busy answer is final, so the partition is still found by id but has no
        // state.
        for ((retries, expected) in listOf("3" to "Running", "0" to null)) {
            val port = freePort()
            // busyOnce makes lpar1 answer busy on its first request only.
            HmcStandIn(port, busyOnce = setOf(lpar1)).start().use { standIn ->
                val result = provider(port, "max_retries" to retries).collect()
                val partition = result.getResourcesOfType("logical_partition").single { it.getMetricStringValue("id") == "1" }
                assertEquals(expected, partition.getMetricStringValue("state"))
                // One GET of lpar1 with no retries, two when a single retry fires.
                assertEquals(if (retries == "0") 1 else 2, standIn.requests.count { it == "GET $lpar1" })
            }
        }
    }

    @Test
    fun `a parent href of an adapter's own type finds the merged adapter, and relationships with the same type and resources are one`() {
        // Both resources share this power system key, so they belong to the same system.
        val system = powerSystemKey.toMetric("8286-42A*1")
        val adapter = StorageAdapterDefinition.definition.let { d ->
            d.toResource(listOf(system, d.getMyMetricDefinition("physical_location").toMetric("P1-C2"), d.getMyMetricDefinition("hmc_type").toMetric("Fiber Channel")), hrefs = listOf("/fc/1"))
        }
        // The port names /fc/1 as a parent under FiberChannelAdapterDefinition, while the resource
        // holding /fc/1 was built from StorageAdapterDefinition; the link must still be found.
        val port = FiberChannelPortDefinition.definition.let { d ->
            d.toResource(listOf(system, d.getMyMetricDefinition("physical_location").toMetric("P1-C2-T1")), parentHrefsByType = mapOf(FiberChannelAdapterDefinition.definition to listOf("/fc/1")))
        }
        val relationships = RelationshipProcessor.processRelationships(listOf(adapter, port), ResourceProcessor(emptyList()))
        // Exactly one relationship is expected, with the adapter as resource one and the port as
        // resource two.
        assertEquals(listOf(adapter.uniqueId to port.uniqueId), relationships.map { it.resourceOneId to it.resourceTwoId })
        // An ExUnoRelationship built from the same pair collapses with it in a set, so equal type
        // and resources make equal relationships.
        assertEquals(1, (relationships + ExUnoRelationship(adapter, port)).toSet().size)
    }

    @Test
    fun `merge keys match when every key of the smaller set has an equal value in the larger, never when one is empty`() {
        val processor = ResourceProcessor(emptyList())
        // The probes below use the type "x", yet the first still matches these virtual_io_server
        // keys, so the third field plays no part in matching.
        val vios = setOf(MergeKey("power_system_mtms", "8286-42A*1", "virtual_io_server"), MergeKey("id", "3", "virtual_io_server"))
        assertTrue(processor.isMatch(setOf(MergeKey("id", "3", "x")), vios))
        // id 3 agrees, but power_system_mtms 9009-22A*2 differs from 8286-42A*1, so there is no
        // match.
        assertFalse(processor.isMatch(setOf(MergeKey("id", "3", "x"), MergeKey("power_system_mtms", "9009-22A*2", "x")), vios))
        // name has no counterpart in the larger set, so there is no match.
        assertFalse(processor.isMatch(setOf(MergeKey("name", "vios1", "x")), vios))
        // An empty set matches nothing, although every one of its zero keys would trivially agree.
        assertFalse(processor.isMatch(emptySet(), vios))
    }
}
