/*
 * Checks the behaviour DataProvider adds around a collector. Each test wraps a TestCollector,
 * whose connection test and collection are lambdas, in a DataProvider and feeds it connection info
 * built by info(). The tests show that validation runs before the collector is called and stops it
 * on failure, and that defaults are filled in without changing the caller's info. They also cover
 * how critical and optional test results decide a connection test, how a failed collection is
 * reported, and the cleanup of thread state. NODE, DISK and TESTS are shared by the collector's
 * descriptions and by the assertions, so result types and key metrics must match them.
 */
package com.garterel.exuno

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.ExUnoErrorCollection
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.CollectionResultDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.definition.RelationshipDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.IRelationship
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.ConnectException

/**
 * Key metric id plus non-key port; toResource refuses a node without id.
 */
private val NODE = ResourceDefinition("node", "Node").withMetricDefinitions(
    MetricDefinition("id", "ID").asKey().asInteger(),
    MetricDefinition("port", "Port").asInteger())
private val DISK = ResourceDefinition("disk", "Disk").withMetricDefinitions(MetricDefinition("id", "ID").asKey().asInteger())
/**
 * Result types "reach" and "extra"; TESTS.toTestResult is only called with these types.
 */
private val TESTS = TestConnectionResultDefinition()
    .withTestResult(TestResultDefinition("reach", "Reach"))
    .withTestResult(TestResultDefinition("extra", "Extra"))

/**
 * A collector whose connection test and collection are set per test; it joins the framework
 * through DataProvider as the real collectors do.
 */
private class TestCollector(
    val test: (ConnectionInfo) -> ExUnoTestConnectionResult = { ExUnoTestConnectionResult() },
    val collectBlock: (ConnectionInfo) -> ExUnoCollectionResult = { ExUnoCollectionResult() }
) : ISelfDescribingDataCollector {
    override val collectorType = "test"
    override val collectorLabel = "Test"
    override val collectorDescription = "Test collector"
    override val collectorVersion = "1"
    override val endpointDescription = "none"
    // Set only after test returns; the invalid-info case uses it to prove testConnection was never
    // reached.
    var tested = false

    // One parameter of each kind, so the validation test can hit every validator. The defaults
    // here (port 22, timeout 30 with minimum 1, severity "Off", strict false) are what the
    // defaults test expects to see.
    override fun describeConnectionInfo() = ConnectionInfoDefinition()
        .with(HostnameParameterDefinition("host", "Host").acceptFqdn().acceptShortName().acceptIpv4().acceptIpv6())
        .with(HostnameParameterDefinition("fqdn", "FQDN").acceptFqdn())
        .with(PortParameterDefinition("port", "Port").asOptionalWithDefault(22))
        .with(GroupDefinition("credentials", "Credentials").asCredentialSet()
            .with(ParameterDefinition("username", "Username"))
            .with(ParameterDefinition("password", "Password").asSensitive()))
        .with(GroupDefinition("advanced", "Advanced").asAdvanced()
            .with(BoundedIntegerParameterDefinition("timeout", "Timeout").asOptionalWithDefault(30).withMin(1))
            .with(EnumParameterDefinition("severity", "Severity").withValidValue("Warning", "Warning").withValidValue("Off", "Off").asOptionalWithDefault("Off"))
            .with(BooleanParameterDefinition("strict", "Strict").asOptionalWithDefault(false)))

    // Allows node as parent of disk only; the last test shows the reverse order throws.
    override fun describeCollectionResult() = CollectionResultDefinition().withResourceDefinitions(NODE, DISK)
        .withRelationshipDefinitions(RelationshipDefinition("node", "disk"))
    override fun describeTestConnectionResult() = TESTS
    // DataProvider's own validateConnectionInfo reaches this, and the other jobs run the same
    // check first.
    override fun validateConnectionInfo(connectionInfo: ConnectionInfo) = describeConnectionInfo().validate(connectionInfo)
    override fun testConnection(connectionInfo: ConnectionInfo) = test(connectionInfo).also { tested = true }
    override fun collect(connectionInfo: ConnectionInfo) = collectBlock(connectionInfo)
}

/**
 * Base values fill every required parameter. Extra pairs are set after them, so a pair with the
 * same key replaces its base value, e.g. info("host" to "") gives an empty host.
 */
private fun info(vararg values: Pair<String, String>) = ConnectionInfo().apply {
    (listOf("host" to "127.0.0.1", "fqdn" to "svc.example.com", "username" to "u", "password" to "p") + values).forEach { (k, v) -> set(k, v) }
}

class FrameworkTest {
    @Test
    fun `validation fails per parameter kind with that parameter's validation error`() {
        // Each pair alone must pass: host accepts short names, IPv4, IPv6 and FQDNs; 65535 is the
        // top port; "TRUE" shows the boolean check ignores case.
        val valid = listOf("host" to "localhost", "host" to "10.1.2.3", "host" to "::1", "host" to "a.example.com",
            "port" to "65535", "timeout" to "1", "severity" to "Warning", "strict" to "TRUE")
        valid.forEach { assertFalse(DataProvider("t", TestCollector(), info(it)).validateConnectionInfo().failed(), "$it") }

        // Each pair must make exactly one check fail: port 0 and 65536 fall on either side of the
        // range; fqdn rejects short names and IPv4; timeout 1.5 is not an integer; a blank
        // username counts as invalid.
        val invalid = listOf("host" to "bad host!", "host" to "", "fqdn" to "shortname", "fqdn" to "10.1.2.3",
            "port" to "0", "port" to "65536", "port" to "x", "timeout" to "0", "timeout" to "1.5",
            "severity" to "Critical", "strict" to "yes", "username" to " ")
        invalid.forEach { (key, value) ->
            val result = DataProvider("t", TestCollector(), info(key to value)).validateConnectionInfo()
            assertTrue(result.failed(), "$key=$value")
            // Comparing the full list of failed types proves only the changed parameter failed.
            assertEquals(listOf("invalid_$key"), result.criticalResults.filter { it.failed() }.map { it.type }, "$key=$value")
        }
        // Without username and password both credentials fail, in the order the group declares
        // them.
        val missing = DataProvider("t", TestCollector(), ConnectionInfo().apply { set("host", "h"); set("fqdn", "a.b") }).validateConnectionInfo()
        assertEquals(listOf("invalid_username", "invalid_password"),
            missing.criticalResults.filter { it.failed() }.map { it.type })
    }

    @Test
    fun `defaults fill only missing values before the collector runs`() {
        // Captures the connection info the collector actually receives.
        var seen = ConnectionInfo()
        val collector = TestCollector(collectBlock = { seen = it; ExUnoCollectionResult() })
        val given = info("timeout" to "5")
        DataProvider("t", collector, given).collect()
        // Port, severity and strict come from their defaults; timeout keeps the given 5 instead of
        // the default 30.
        assertEquals(listOf("22", "5", "Off", "false"), listOf("port", "timeout", "severity", "strict").map { seen[it] })
        // The caller's ConnectionInfo is left without the filled default.
        assertEquals(null, given["port"])
    }

    @Test
    fun `toResource requires every key metric and builds the id from the keys`() {
        // Without the key metric id, toResource throws KeyNotSpecifiedException.
        assertThrows(KeyNotSpecifiedException::class.java) { NODE.toResource(listOf(NODE.toMetric("port", 22))) }
        val resource = NODE.toResource("n1", listOf(NODE.toMetric("id", 7), NODE.toMetric("port", 22)))
        // The id is built as "type | key => value" from key metrics only, so port 22 is left out.
        assertEquals("node | id => 7", resource.uniqueId)
        assertEquals("n1", resource.name)
    }

    @Test
    fun `only a failed critical result fails the connection test`() {
        // A passing critical result with a failing optional one still passes overall.
        val optionalFails = TestCollector({ ExUnoTestConnectionResult().apply {
            addCriticalResult(TESTS.toTestResult("reach", true)); addOptionalResult(TESTS.toTestResult("extra", false, "off")) } })
        assertFalse(DataProvider("t", optionalFails, info()).testConnection().failed())

        // A critical result built from an exception counts as failed.
        val criticalFails = TestCollector({ ExUnoTestConnectionResult().apply { addCriticalResult(TESTS.toTestResult("reach", ConnectException("refused"))) } })
        assertTrue(DataProvider("t", criticalFails, info()).testConnection().failed())

        // An exception from the collector's test is reported as a failed result and does not reach
        // the caller.
        val thrown = TestCollector({ throw IllegalStateException("boom") })
        assertTrue(DataProvider("t", thrown, info()).testConnection().failed())

        val invalid = TestCollector()
        // Port 0 fails validation, so testConnection is never called.
        assertTrue(DataProvider("t", invalid, info("port" to "0")).testConnection().failed())
        assertFalse(invalid.tested, "a connection is not tested when validation fails")
    }

    @Test
    fun `a failed collection reports the diagnosed connection errors`() {
        // The collection throws, and the connection test fails "reach" with "no route". The
        // reported errors are that test's failed critical results, not the exception.
        val collector = TestCollector({ ExUnoTestConnectionResult().apply { addCriticalResult(TESTS.toTestResult("reach", false, "no route")) } },
            { throw IllegalStateException("boom") })
        val result = DataProvider("t", collector, info()).collect()
        assertEquals(listOf("reach"), result.errors.map { it.type })
        assertEquals("no route", result.errors.single().message)

        // Invalid info during collect is reported as the validation failure, so no error comes
        // from the collector.
        val invalid = DataProvider("t", TestCollector(), info("strict" to "yes")).collect()
        assertEquals(listOf("invalid_strict"), invalid.errors.map { it.type })
    }

    @Test
    fun `a call removes only the thread state it installed`() {
        // This first call sets up and removes only its own thread state.
        val provider = DataProvider("t", TestCollector(), info())
        provider.describeConnectionInfo()
        // Simulates a host that installed its own error collection before calling in.
        ExUnoErrorCollection.set()
        try {
            provider.describeConnectionInfo()
            assertTrue(ExUnoErrorCollection.isSet(), "the host's error collection stays after a later call")
        } finally {
            // Clears the collection so later tests run on a clean thread.
            ExUnoErrorCollection.unset()
        }
    }

    @Test
    fun `a relationship joins a parent to a child only as its definition says`() {
        val node = NODE.toResource(listOf(NODE.toMetric("id", 1)))
        val disk = DISK.toResource(listOf(DISK.toMetric("id", 2)))
        val definition = TestCollector().describeCollectionResult()
        // The argument order matches the node-to-disk definition, so node becomes PARENT and disk
        // CHILD.
        val relationship = definition.toRelationship(node, disk)
        assertEquals(listOf(IRelationship.Role.PARENT, IRelationship.Role.CHILD), listOf(relationship.resourceOneRole, relationship.resourceTwoRole))
        // Disk before node matches no definition.
        assertThrows(DefinitionNotFoundException::class.java) { definition.toRelationship(disk, node) }

        val result = ExUnoCollectionResult(listOf(node, disk), listOf(relationship))
        // getChildrenOf follows relationships from the parent's id; a leaf gives an empty list.
        assertEquals(listOf(disk), result.getChildrenOf(node.uniqueId))
        assertEquals(emptyList<ExUnoResource>(), result.getChildrenOf(disk.uniqueId))
    }
}
