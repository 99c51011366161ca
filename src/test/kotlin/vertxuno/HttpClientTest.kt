/*
 * Runs WebServiceClient against a real local HTTPS server on Vert.x to check status handling,
 * timeouts, TLS verification, masking of sensitive headers in the log, the concurrency limit and
 * collectFutures. The PER_CLASS lifecycle lets the non-static startServer run once before all
 * tests. It makes a keystore with the JDK's keytool and binds to a port the OS picks, which client
 * reads back. Each test gives a block to the shared Session and uses its result directly, so run
 * waits for the block's Future and throws its failure. stop closes the Session and the server's
 * Vertx after the last test.
 */
package vertxuno

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.LogDetail
import com.garterel.vertxuno.RequestUri
import com.garterel.vertxuno.Session
import com.garterel.vertxuno.TlsConfig
import com.garterel.vertxuno.WebServiceClient
import com.garterel.vertxuno.collectFutures
import com.garterel.vertxuno.logger
import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.Vertx
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.HttpServer
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.net.PfxOptions
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException

/**
 * The HTTP rules the HMC and PowerVC jobs rest on, against an HTTPS server on 127.0.0.1 with a
 * self-signed certificate. Paths: /status/N answers N, /hang never answers, /slow answers after
 * 100 ms and counts requests in flight, anything else answers 200 with the X-Token it got.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@Timeout(60)
class HttpClientTest {
    /**
     * The server runs on this Vertx, not on the one Session passes to the client code.
     */
    private val serverVertx = Vertx.vertx()
    private lateinit var server: HttpServer
    private val session = Session()
    /**
     * inFlight counts /slow requests waiting on their timer, and maxInFlight holds the highest
     * count seen. Only /slow changes them and only the throttling test reads them.
     */
    private val inFlight = AtomicInteger()
    private val maxInFlight = AtomicInteger()

    @BeforeAll
    fun startServer() {
        // A fresh self-signed certificate from the JDK's keytool
        val keyStore = Files.createTempDirectory("vertxuno").resolve("server.p12").toString()
        // The certificate is valid for two days. The store password must match the PfxOptions
        // below.
        val keytool = ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "server",
            "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore, "-storepass", "secret")
            .inheritIO().start()
        // A non-zero exit means there is no usable keystore, so setup stops here.
        assertEquals(0, keytool.waitFor())
        val started = CompletableFuture<HttpServer>()
        serverVertx.createHttpServer(HttpServerOptions().setSsl(true).setPfxKeyCertOptions(PfxOptions().setPath(keyStore).setPassword("secret")))
            .requestHandler { request ->
                val path = request.path()
                when {
                    path.startsWith("/status/") -> request.response().setStatusCode(path.substringAfterLast('/').toInt()).end()
                    // The response is never ended, so the client only sees its own timeout.
                    path == "/hang" -> Unit
                    path == "/slow" -> {
                        // maxOf keeps the peak. The 100 ms timer holds each request open long
                        // enough for requests to overlap.
                        maxInFlight.accumulateAndGet(inFlight.incrementAndGet(), ::maxOf)
                        serverVertx.setTimer(100) { inFlight.decrementAndGet(); request.response().end() }
                    }
                    else -> request.response().end(request.getHeader("X-Token") ?: "")
                }
            }
            .listen(0, "127.0.0.1") { if (it.succeeded()) started.complete(it.result()) else started.completeExceptionally(it.cause()) }
        // Blocks until listen succeeds or rethrows its failure. Port 0 lets the OS choose, and
        // actualPort gives the result.
        server = started.get()
    }

    @AfterAll
    fun stop() {
        session.close()
        serverVertx.close()
    }

    /**
     * The default is "No Verify" because the server's certificate is self-signed. ssl_config is
     * read the same way as a connection's settings.
     */
    private fun client(vertx: Vertx, sslConfig: String = "No Verify", timeout: Duration = Duration.ofSeconds(5), maxConcurrentRequests: Int? = null) =
        WebServiceClient(vertx, InetSocketAddress("127.0.0.1", server.actualPort()), timeout, maxConcurrentRequests,
            TlsConfig.fromConnectionInfo(ConnectionInfo().apply { set("ssl_config", sslConfig) }))

    @Test
    fun `a status outside the accepted set fails with that status`() {
        val e = assertThrows<HttpClient.UnexpectedStatusCodeException> {
            // 404 is not accepted by default, so statusCode is reached only if no exception is
            // thrown.
            session.run { client(it).request(HttpMethod.GET, RequestUri("/status/404")) }.statusCode()
        }
        // The exception carries the response that caused it.
        assertEquals(404, e.response.statusCode())
        // Listing 404 in expectedStatusCodes turns it into a success, for DELETE as well.
        assertEquals(404, session.run { client(it).request(HttpMethod.DELETE, RequestUri("/status/404"), expectedStatusCodes = setOf(404)) }.statusCode())
    }

    @Test
    fun `a server that never answers fails as a timeout`() {
        val e = assertThrows<HttpClient.Exception> {
            // The 300 ms timeout against /hang must fail with a TimeoutException as the cause.
            session.run { client(it, timeout = Duration.ofMillis(300)).request(HttpMethod.GET, RequestUri("/hang")) }.statusCode()
        }
        assertTrue(e.cause is TimeoutException)
    }

    @Test
    fun `No Verify accepts a self-signed certificate and Verify rejects it`() {
        assertEquals(200, session.run { client(it, "No Verify").request(HttpMethod.GET, RequestUri("/ok")) }.statusCode())
        // Verify rejects the self-signed certificate during the TLS handshake, so the cause is an
        // SSLException.
        val e = assertThrows<HttpClient.Exception> { session.run { client(it, "Verify").request(HttpMethod.GET, RequestUri("/ok")) }.statusCode() }
        assertTrue(e.cause is SSLException, e.toString())
    }

    @Test
    fun `a sensitive header is sent but never reaches the log text`() {
        // slf4j-simple's level is fixed when the logger is made; debug is switched on for this test
        val level = logger.underlyingLogger.let { slf4j -> slf4j.javaClass.getDeclaredField("currentLogLevel").apply { isAccessible = true } }
        val oldLevel = level.getInt(logger.underlyingLogger)
        // 10 is slf4j's number for debug.
        level.setInt(logger.underlyingLogger, 10)
        val log = ByteArrayOutputStream()
        val stderr = System.err
        // The log text is written to stderr here. stderr is swapped for a buffer, and the finally
        // block restores it and the level even if the request fails.
        System.setErr(PrintStream(log, true))
        val body = try {
            // The third Header argument marks the header sensitive. REQUEST_HEADERS asks for the
            // request headers in the log.
            session.run { client(it).request(HttpMethod.GET, RequestUri("/echo"), listOf(Header("X-Token", "hunter2", true)), logDetail = setOf(LogDetail.REQUEST_HEADERS)) }.bodyAsString()
        } finally {
            System.setErr(stderr)
            level.setInt(logger.underlyingLogger, oldLevel)
        }
        // The server echoes X-Token, which proves the real value was sent.
        assertEquals("hunter2", body)
        assertTrue("X-Token" in log.toString(), log.toString())
        // The header name is logged but its value is not.
        assertFalse("hunter2" in log.toString(), log.toString())
    }

    @Test
    fun `Throttler never runs more than N requests at once`() {
        val results = session.run { vertx ->
            val client = client(vertx, maxConcurrentRequests = 2)
            // Six requests with a limit of 2, each taking 100 ms, need at least three rounds.
            collectFutures((1..6).map { client.request(HttpMethod.GET, RequestUri("/slow")) })
        }
        assertTrue(results.all { it.isSuccess }, results.toString())
        // Exactly 2: the limit was never exceeded, and the requests did overlap.
        assertEquals(2, maxInFlight.get())
    }

    @Test
    fun `collectFutures keeps order and failures and never fails`() {
        val failure = IllegalStateException("second")
        val results = session.run { vertx ->
            val late = Promise.promise<Int>()
            vertx.setTimer(50) { late.complete(3) }
            // The first future completes 50 ms after the others. The results still follow list
            // order, not completion order, and the failure is kept as a Result instead of failing
            // the whole call.
            collectFutures(listOf(late.future(), Future.failedFuture(failure), Future.succeededFuture(1)))
        }
        assertEquals(listOf(Result.success(3), Result.failure<Int>(failure), Result.success(1)), results)
        // An empty list gives an empty result rather than waiting forever.
        assertEquals(emptyList<Result<Int>>(), session.run { collectFutures(emptyList<Future<Int>>()) })
    }
}
