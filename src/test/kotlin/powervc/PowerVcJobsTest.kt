/*
 * Runs the host-facing jobs of DataCollector wrapped in a DataProvider against one PowerVcStandIn
 * server shared by the whole class. The companion picks a free port, starts the server before any
 * test, and builds a PKCS12 trust store holding the server's certificate, named by
 * javax.net.ssl.trustStore. Certificate checks therefore pass with verification left on. Each test
 * builds a provider from fixed host, port and credential settings plus its own overrides.
 * testConnection clears the trust-store property for a moment and then restores it.
 */
package powervc

import com.garterel.exuno.DataProvider
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.powervc.DataCollector
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.CertificateFactory

/** Each job of the PowerVC collector as the host drives it: DataCollector wrapped in DataProvider, against the stand-in. */
class PowerVcJobsTest {
    companion object {
        /**
         * Binding port 0 lets the system choose a free port; the socket is closed at once so the
         * server can bind that port.
         */
        private val port = ServerSocket(0).use { it.localPort }
        private lateinit var standIn: PowerVcStandIn

        /** Certificates are verified by default: the stand-in's is trusted through the JVM's trust store, as a user would trust the appliance's. */
        @BeforeAll @JvmStatic fun start() {
            standIn = PowerVcStandIn(port).start()
            // The PEM file holds the private key first; everything after its END line is taken as
            // the certificate text.
            val pem = File("stubs/powervc/data/stand-in.pem").readText().substringAfter("-----END PRIVATE KEY-----")
            // load(null, null) initialises an empty store, which must happen before entries can be
            // set.
            val trustStore = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            trustStore.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(pem.trim().byteInputStream()))
            // The store file lives only as long as the JVM, since the properties below point at it
            // for every test.
            val file = Files.createTempFile("trust", ".p12").toFile().apply { deleteOnExit() }
            file.outputStream().use { trustStore.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        }
        @AfterAll @JvmStatic fun stop() = standIn.close()
    }

    /**
     * Settings are applied after the defaults, so a key given in both is set again with the test's
     * value.
     */
    private fun provider(vararg settings: Pair<String, String>): DataProvider {
        val connectionInfo = ConnectionInfo()
        (listOf("host" to "127.0.0.1", "port" to "$port", "username" to "admin", "password" to "passw0rd") + settings)
            .forEach { (key, value) -> connectionInfo.set(key, value) }
        return DataProvider("powervc", DataCollector(), connectionInfo)
    }

    @Test
    fun describe() {
        val provider = provider()
        // Type, label and version the host sees.
        assertEquals(listOf("bm.exuno.ibmpowervc", "IBM PowerVC", "4.0.0"), listOf(provider.collectorType, provider.collectorLabel, provider.collectorVersion))
        val collection = provider.describeCollectionResult()
        // Compared as a list, so the order of resource definitions matters as well as the set.
        assertEquals(listOf("power_system", "virtual_machine", "volume", "network", "storage"), collection.resourceDefinitions.map { it.type })
        assertEquals(4, collection.relationshipDefinitions.size)
        assertTrue(collection.errorDefinitions.any { it.type == "connect_to_host" })
        val keys = provider.describeConnectionInfo().parameterDefinitions.map { it.id }
        assertTrue(keys.containsAll(listOf("host", "port", "username", "password", "ssl_config", "collect_volume", "connection_timeout")), "$keys")
    }

    @Test
    fun validate() {
        assertFalse(provider().validateConnectionInfo().failed())
        val blankUser = provider("username" to "").validateConnectionInfo()
        assertTrue(blankUser.failed())
        // A blank username must fail only the invalid_username check, with exactly this message.
        assertEquals(listOf("invalid_username" to "Username is required."), blankUser.criticalResults.filter { it.failed() }.map { it.type to it.message })
    }

    @Test
    fun testConnection() {
        assertFalse(provider().testConnection().failed())
        val wrongPassword = provider("password" to "wrong").testConnection()
        assertTrue(wrongPassword.failed())
        assertEquals("Please verify the Username and Password are correct.", wrongPassword.criticalResults.single { it.failed() }.message)
        // clearProperty returns the old path, which the finally block restores so later tests
        // still trust the server.
        val trustStore = System.clearProperty("javax.net.ssl.trustStore")
        try {
            assertTrue(provider().testConnection().failed(), "a certificate that is not trusted fails")
            // ssl_config No Verify connects despite the untrusted certificate.
            assertFalse(provider("ssl_config" to "No Verify").testConnection().failed())
        } finally {
            System.setProperty("javax.net.ssl.trustStore", trustStore)
        }
    }

    @Test
    fun collect() {
        val result = provider().collect()
        // Resource counts per type for the data that PowerVcStandIn serves.
        assertEquals(mapOf("power_system" to 2, "virtual_machine" to 3, "volume" to 3, "network" to 2, "storage" to 1),
            result.resources.groupingBy { it.type }.eachCount())
        // Per-system values in result order, converted to Double because the metric number type
        // may differ.
        assertEquals(listOf(21.5, 87.25), result.getResourcesOfType("power_system").map { it.getMetricNumberValue("cpu_utilization")?.toDouble() })
        assertEquals(75.0, result.getResourcesOfType("storage").single().getMetricNumberValue("utilization")?.toDouble())
        // app01 raises three events while web01 raises none.
        assertEquals(setOf("fault", "status_error", "health_critical"), events(result, "app01"))
        assertEquals(emptySet<String>(), events(result, "web01"))
        assertEquals(listOf("img-aix72"), vm(result, "web01").metrics.filter { it.type == "image_id" }.map { it.stringValue })
        // 4 VM-to-network links against 3 VMs means at least one VM sits on more than one network.
        assertEquals(mapOf("power_system-virtual_machine" to 3, "virtual_machine-volume" to 3, "virtual_machine-network" to 4, "storage-volume" to 3),
            result.relationships.groupingBy { "${it.resourceOneType}-${it.resourceTwoType}" }.eachCount())

        // Switching off networks removes them from the result, while all 3 VMs are still
        // collected.
        val noNetworks = provider("collect_network" to "False").collect()
        assertEquals(0, noNetworks.getResourcesOfType("network").size)
        assertEquals(3, noNetworks.getResourcesOfType("virtual_machine").size)
    }

    /**
     * single fails if no VM or several VMs carry the name.
     */
    private fun vm(result: ICollectionResult, name: String) = result.getResourcesOfType("virtual_machine").single { it.name == name }
    private fun events(result: ICollectionResult, name: String) = vm(result, name).events.map { it.type }.toSet()
}
