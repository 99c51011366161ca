/*
 * Runs IBMHMCDataCollector's jobs (describe, validate, test connection, collect) through
 * DataProvider against one HmcStandIn. That HmcStandIn starts on a free local port before all
 * tests and is closed after them. provider() builds connection info from a fixed host, port and
 * credentials, then applies the given settings, which replace a base value with the same key. The
 * assertions fix the described schema, the failure types, the resource counts per type, selected
 * metric and event values, and the full relationship graph. relationships() turns that graph into
 * readable pairs.
 */
package hmc

import com.garterel.exuno.DataProvider
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.hmc.IBMHMCDataCollector
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.net.ServerSocket

/** Each job of the HMC collector as the host drives it: IBMHMCDataCollector wrapped in DataProvider, against the stand-in. */
class HmcJobsTest {
    companion object {
        /**
         * One port for the whole class, chosen before HmcStandIn starts on it.
         */
        private val port = freePort()
        private lateinit var standIn: HmcStandIn

        @BeforeAll @JvmStatic fun start() { standIn = HmcStandIn(port).start() }
        @AfterAll @JvmStatic fun stop() = standIn.close()

        /**
         * Binding port 0 lets the OS choose a free port, and the socket is closed right away.
         * testConnection reuses this to get a port where nothing listens.
         */
        fun freePort() = ServerSocket(0).use { it.localPort }

        fun provider(port: Int, vararg settings: Pair<String, String>): DataProvider {
            val connectionInfo = ConnectionInfo()
            (listOf("host" to "127.0.0.1", "port" to "$port", "username" to "hscroot", "password" to "abc123") + settings)
                .forEach { (key, value) -> connectionInfo.set(key, value) }
            return DataProvider("hmc", IBMHMCDataCollector(), connectionInfo)
        }

        /** "parent type:name > child type:name" of every relationship */
        fun relationships(result: ICollectionResult): Set<String> {
            // getValue throws when a relationship names an id missing from the resources, which
            // fails the test.
            val byId = result.resources.associateBy { it.uniqueId }
            // resourceOneId comes first, e.g. "power_system:sys1 > logical_partition:lpar1".
            return result.relationships.map { r ->
                listOf(r.resourceOneId, r.resourceTwoId).joinToString(" > ") { id -> byId.getValue(id).let { "${it.type}:${it.name}" } }
            }.toSet()
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun describe() {
        val provider = provider(port)
        assertEquals(listOf("bm.exuno.ibmhmc", "IBM HMC", "2.1.5"), listOf(provider.collectorType, provider.collectorLabel, provider.collectorVersion))
        // The order here is the order the collector declares its connection tests.
        assertEquals(listOf("can_connect_to_host", "login_test", "collection_test"), provider.describeTestConnectionResult().resultDefinitions.map { it.type })
        val collection = provider.describeCollectionResult()
        assertEquals(11, collection.resourceDefinitions.size)
        assertEquals(19, collection.relationshipDefinitions.size)
        val keys = provider.describeConnectionInfo().parameterDefinitions.map { it.id }
        // containsAll lets the collector define more parameters than the ones listed.
        assertTrue(keys.containsAll(listOf("host", "port", "username", "password", "ssl_config", "request_timeout", "max_retries",
            "event_severity", "collect_logical_partition", "collect_virtual_io_server")), "$keys")
    }

    @Test
    fun validate() {
        assertFalse(provider(port).validateConnectionInfo().failed())
        // Each bad setting must fail only its own check; 70000 is above the largest port.
        for ((setting, failure) in listOf(("username" to "") to "invalid_username", ("port" to "70000") to "invalid_port")) {
            assertEquals(listOf(failure), provider(port, setting).validateConnectionInfo().criticalResults.filter { it.failed() }.map { it.type })
        }
    }

    @Test
    fun testConnection() {
        assertFalse(provider(port).testConnection().failed())
        // A wrong password fails only login_test, and with this exact message.
        val wrongPassword = provider(port, "password" to "wrong").testConnection().criticalResults.single { it.failed() }
        assertEquals("login_test" to "Please verify the Username and Password are correct.", wrongPassword.type to wrongPassword.message)
        // A fresh free port has nothing listening, so only the reachability check fails.
        val noHost = provider(freePort()).testConnection().criticalResults.single { it.failed() }
        assertEquals("can_connect_to_host", noHost.type)
    }

    @Test
    fun collect() {
        val result = provider(port).collect()
        // Counts per resource type; any extra or missing resource of any type fails this
        // comparison.
        assertEquals(mapOf("power_system" to 1, "logical_partition" to 2, "virtual_io_server" to 1, "shared_memory_pool" to 1,
            "shared_processor_pool" to 1, "shared_storage_pool" to 1, "storage_adapter" to 3, "fiber_channel_port" to 1,
            "network_adapter" to 2, "virtual_ethernet_adapter" to 1, "single_root_io_virtualization_logical_port" to 1),
            result.resources.groupingBy { it.type }.eachCount())
        val system = result.getResourcesOfType("power_system").single()
        assertEquals(listOf("8286-42A*21ABCDE", "Operating", "1200"), listOf("mtms", "state", "utilized_processor_pool_cycles").map { system.getMetricStringValue(it) })
        // The power system and the VIO server both report 75.0 for used_memory_ratio.
        assertEquals(75.0, system.getMetricNumberValue("used_memory_ratio")?.toDouble())
        assertEquals(75.0, result.getResourcesOfType("virtual_io_server").single().getMetricNumberValue("used_memory_ratio")?.toDouble())
        // Only lpar2 carries the not_activated event.
        assertEquals(mapOf("lpar1" to emptyList(), "lpar2" to listOf("not_activated")),
            result.getResourcesOfType("logical_partition").associate { it.name to it.events.map { e -> e.type } })
        assertEquals(1.5, result.getResourcesOfType("logical_partition").single { it.name == "lpar1" }.getMetricNumberValue("maximum_processing_units")?.toDouble())
        assertEquals(setOf("Fiber Channel", "Generic Physical", "Generic Virtual"),
            result.getResourcesOfType("storage_adapter").map { it.getMetricStringValue("hmc_type") }.toSet())
        // mapNotNull drops resources with no running_speed, so exactly two of the four report one.
        assertEquals(listOf("8", "8"), (result.getResourcesOfType("storage_adapter") + result.getResourcesOfType("fiber_channel_port"))
            .mapNotNull { it.getMetricStringValue("running_speed") })

        val vios = "virtual_io_server:vios1"
        val pool = "shared_processor_pool:DefaultPool"
        // Names combine the type label, the hmc_type and the location code, separated by " - ".
        val fiberChannel = "storage_adapter:Storage Adapter - Fiber Channel - U78CB.001.WZS0001-P1-C2"
        val vscsi = "storage_adapter:Storage Adapter - Generic Virtual - U8286.42A.21ABCDE-V3-C2"
        // A name ending in " - " has an empty last part.
        assertEquals(setOf(
            "power_system:sys1 > logical_partition:lpar1", "power_system:sys1 > logical_partition:lpar2", "power_system:sys1 > $vios",
            "power_system:sys1 > shared_memory_pool:Shared Memory Pool - 1", "power_system:sys1 > $pool",
            "logical_partition:lpar1 > $pool", "logical_partition:lpar2 > $pool", "$vios > $pool",
            "$vios > shared_memory_pool:Shared Memory Pool - 1", "$vios > shared_storage_pool:ssp1",
            "logical_partition:lpar1 > $vscsi", "$vios > $vscsi", "$vios > $fiberChannel",
            "$vios > storage_adapter:Storage Adapter - Generic Physical - U78CB.001.WZS0001-P1-C14-T1",
            "$fiberChannel > fiber_channel_port:Fiber Channel Port - ",
            "$vios > network_adapter:Network Adapter - Generic - U78CB.001.WZS0001-P1-C10-T1",
            "$vios > network_adapter:Network Adapter - Shared - U8286.42A.21ABCDE-V3-C10",
            "$vios > virtual_ethernet_adapter:Virtual Ethernet Adapter - U8286.42A.21ABCDE-V3-C11",
            "$vios > single_root_io_virtualization_logical_port:Single Root IO Virtualization Logical Port - "
        ), relationships(result))
    }
}
