package svc

import com.garterel.exuno.DataProvider
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.svc.IBMSVCDataCollector
import org.apache.sshd.common.config.keys.PublicKeyEntry
import org.apache.sshd.server.SshServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import stubs.svc.startSvcStandIn
import java.nio.file.Files

/** Each job of the SVC collector as the host drives it: IBMSVCDataCollector in a DataProvider, against the SSH stand-in. */
class SvcJobsTest {
    companion object {
        private lateinit var standIn: SshServer

        /** Host keys are checked by default: the stand-in's key is known as 127.0.0.1's, as a user's known_hosts would have it. */
        @BeforeAll @JvmStatic fun start() {
            // Port 0 lets the server choose; the chosen port is read back from standIn.port.
            standIn = startSvcStandIn(0, "superuser", "passw0rd")
            // The first key the server offers is formatted as a public key entry for the
            // known_hosts line.
            val hostKey = PublicKeyEntry.toString(standIn.keyPairProvider.loadKeys(null).first().public)
            val knownHosts = Files.createTempFile("known_hosts", "").apply { toFile().deleteOnExit() }
            Files.writeString(knownHosts, "[127.0.0.1]:${standIn.port} $hostKey\n")
            System.setProperty("jsch.knownHosts.file", knownHosts.toString())
        }
        @AfterAll @JvmStatic fun stop() = standIn.stop()

        /**
         * Settings follow the defaults, so an override sets the same key a second time with the
         * test's value.
         */
        fun provider(vararg settings: Pair<String, String>): DataProvider {
            val connectionInfo = ConnectionInfo()
            (listOf("host" to "127.0.0.1", "port" to "${standIn.port}", "username" to "superuser", "password" to "passw0rd") + settings)
                .forEach { (key, value) -> connectionInfo.set(key, value) }
            return DataProvider("svc", IBMSVCDataCollector(), connectionInfo)
        }
    }

    @Test
    fun describe() {
        val provider = provider()
        // Type, label and version the host sees.
        assertEquals(listOf("bm.exuno.ibmsvc", "IBM SVC", "2.2.7"), listOf(provider.collectorType, provider.collectorLabel, provider.collectorVersion))
        val collection = provider.describeCollectionResult()
        assertEquals(listOf("node", "storage_pool", "snapshot", "virtual_disk", "cluster"), collection.resourceDefinitions.map { it.type })
        assertEquals(5, collection.relationshipDefinitions.size)
        // Compared as a list, so the order of test-connection checks matters.
        assertEquals(listOf("can_ping_host", "remote_function_execution", "can_run_api_executable", "can_parse_api_executable_output", "io_statistics_enabled"),
            provider.describeTestConnectionResult().resultDefinitions.map { it.type })
        assertTrue(provider.describeConnectionInfo().parameterDefinitions.map { it.id }
            .containsAll(listOf("host", "port", "username", "password", "event_severity", "key_exchange_algorithm", "collect_virtual_disk_capacities")))
    }

    @Test
    fun validate() {
        assertFalse(provider().validateConnectionInfo().failed())
        // Blank host and port 0 must each fail only their own check, named invalid_ plus the key.
        listOf("host" to "", "port" to "0").forEach { (key, value) ->
            val result = provider(key to value).validateConnectionInfo()
            assertEquals(listOf("invalid_$key"), result.criticalResults.filter { it.failed() }.map { it.type })
        }
    }

    @Test
    fun testConnection() {
        val result = provider().testConnection()
        assertFalse(result.failed())
        // Of the optional results, only io_statistics_enabled passes here.
        assertEquals(listOf("io_statistics_enabled"), result.optionalResults.filter { !it.failed() }.map { it.type })
        val wrongPassword = provider("password" to "wrong").testConnection()
        assertTrue(wrongPassword.failed())
        assertEquals("Please verify the Username and Password are correct.", wrongPassword.criticalResults.single { it.failed() }.message)
        // localhost has no known_hosts entry, so the failure is about the host key, not the
        // credentials.
        val unknownHost = provider("host" to "localhost").testConnection()
        assertEquals("Please verify the host and key algorithm are added to the system's known_hosts SSH file.", unknownHost.criticalResults.single { it.failed() }.message)
    }

    @Test
    fun collect() {
        val result = provider().collect()
        assertEquals(mapOf("storage_pool" to 2, "snapshot" to 1, "node" to 2, "virtual_disk" to 3, "cluster" to 1),
            result.resources.groupingBy { it.type }.eachCount())
        // Virtual disks come out in this order.
        assertEquals(listOf("vdisk0", "vdisk1", "vdisk2"), result.getResourcesOfType("virtual_disk").map { it.name })
        assertEquals(setOf("status_has_degraded"), events(result, "virtual_disk", "vdisk1"))
        // Cluster events carry these codes as their types.
        assertEquals(setOf("073003", "074002"), events(result, "cluster", "svc1"))
        assertEquals(3.0, result.getResourcesOfType("node").first().getMetricNumberValue("system_allocated_cpu")?.toDouble())
        assertEquals(2048.0, result.getResourcesOfType("snapshot").single().getMetricNumberValue("real_capacity")?.toDouble())
        // Relationship counts per pair of types: 5 pairs, matching the 5 relationship definitions
        // described.
        assertEquals(mapOf("cluster-node" to 2, "cluster-storage_pool" to 2, "storage_pool-virtual_disk" to 3, "storage_pool-snapshot" to 1, "virtual_disk-snapshot" to 1),
            result.relationships.groupingBy { "${it.resourceOneType}-${it.resourceTwoType}" }.eachCount())
        assertEquals(50.0, result.getResourcesOfType("storage_pool").first().getMetricNumberValue("capacity_usage")?.toDouble())

        // With a wrong password, collect returns no resources and exactly one error with the
        // credentials message.
        val wrongPassword = provider("password" to "wrong").collect()
        assertEquals(0, wrongPassword.resources.size)
        assertEquals(listOf("Please verify the Username and Password are correct."), wrongPassword.errors.map { it.message })
    }

    /**
     * single fails if no resource or several resources of the type carry the name.
     */
    private fun events(result: ICollectionResult, type: String, name: String) =
        result.getResourcesOfType(type).single { it.name == name }.events.map { it.type }.toSet()
}
