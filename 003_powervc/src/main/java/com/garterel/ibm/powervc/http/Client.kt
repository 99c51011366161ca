/*
 * Wraps the service's HTTP calls around one shared RawDataCollector. login posts the credentials,
 * stores the returned token and raw body in the collector, and parses them into a ServiceCatalog.
 * Every later authenticated GET reads that token, so login must succeed first, and each response
 * body is written back into the same collector. The catalog-enriching calls fall back to the
 * catalog they were given when they fail, while the plain data calls pass failures on. getVersion
 * sends no token.
 */
package com.garterel.ibm.powervc.http

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.powervc.Constants
import com.garterel.ibm.powervc.parsers.AuthenticationResponseParser
import com.garterel.ibm.powervc.parsers.ResourceMetricsParser
import com.garterel.ibm.powervc.parsers.StorageControllersResponseParser
import com.garterel.vertxuno.AbsoluteUri
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.LogDetail
import com.garterel.vertxuno.RequestUri
import com.garterel.vertxuno.TlsConfig
import com.garterel.vertxuno.WebServiceClient
import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.http.HttpMethod
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.TimeoutException

@Suppress("EXPERIMENTAL_API_USAGE")
class Client(vertx: Vertx, private val connectionInfo: ConnectionInfo) {

    /**
     * Each required key is read with !!, so construction throws NullPointerException when
     * username, password or host is missing.
     */
    private val username: String = connectionInfo["username"]!!
    private val password: String = connectionInfo["password"]!!
    private val host: String = connectionInfo["host"]!!
    private val tlsConfig: TlsConfig = TlsConfig.fromConnectionInfo(connectionInfo)

    /**
     * The connection timeout is read in seconds, and certificate verification follows the policy
     * built from the same connection info.
     */
    private val httpClient: HttpClient = HttpClient(vertx, Duration.ofSeconds(connectionInfo.getLong("connection_timeout")), tlsVerificationPolicy = tlsConfig.verificationPolicy)
    private val webServiceClient: WebServiceClient

    init {

        // The address is left unresolved, so the host name is only looked up when a request is
        // made. login and logout pass relative URIs through this client, while the GET helpers
        // take full URLs.
        webServiceClient = WebServiceClient(httpClient, InetSocketAddress.createUnresolved(host, connectionInfo.getInteger("port")), tlsConfig.tlsRequested)
    }

    fun login(rawDataCollector: RawDataCollector): Future<ServiceCatalog> {

        val body = Constants.loginPayload(username, password)

        // Only status 201 counts as success here, so any other status fails the returned future.
        return webServiceClient.request(HttpMethod.POST, RequestUri("/v3/auth/tokens"), body, listOf(ACCEPT_HEADER), setOf(201), setOf(LogDetail.RESPONSE_BODY, LogDetail.REQUEST_HEADERS))
                .map { response ->

                    val authToken = response.getHeader("X-Subject-Token")

                    // The token and body are stored before parsing because the parser is handed
                    // the collector, not the response.
                    rawDataCollector.authToken = authToken
                    rawDataCollector.loginResponseData = response.bodyAsString()
                    AuthenticationResponseParser().parseAuthenticationResponse(rawDataCollector)
                }
    }

    fun logout(rawDataCollector: RawDataCollector): Future<RawDataCollector> {

        // The same token is sent in both headers, and only status 204 counts as success. On
        // success the future completes with the unchanged collector.
        return webServiceClient.request(HttpMethod.DELETE, RequestUri("/v3/auth/tokens"), setOf(Header("X-Auth-Token", rawDataCollector.authToken, true), Header("X-Subject-Token", rawDataCollector.authToken, true)), setOf(204))
                .map(rawDataCollector)
    }

    /**
     * For a step that failed with [failure]: logs out first when [login] succeeded, so its token is
     * revoked, whatever the logout's own outcome, then fails with [failure].
     */
    fun logoutAfterFailure(login: Future<*>, failure: Throwable, rawDataCollector: RawDataCollector): Future<RawDataCollector> =
            (if (login.succeeded()) logout(rawDataCollector).otherwiseEmpty() else Future.succeededFuture())
                    .compose { Future.failedFuture(failure) }

    /**
     * Stores one resource listing by type, and a second call for the same type overwrites the
     * first.
     */
    fun getResourceData(url: String, type: RawDataCollector.ResourceType, rawDataCollector: RawDataCollector): Future<Unit> {

        val requestHeaders = mutableSetOf(Header("X-Auth-Token", rawDataCollector.authToken, true), ACCEPT_HEADER)
        // Every type except VOLUME also sends the compute microversion header (for example HOST
        // and SERVER do, VOLUME does not).
        if (type != RawDataCollector.ResourceType.VOLUME) {
            requestHeaders.add(Header("OpenStack-API-Version", "compute 2.52"))
        }

        // Unlike login and logout, no expected status set is passed here, so the default
        // successful statuses apply and any other status fails the request.
        return httpClient.request(HttpMethod.GET, url, requestHeaders)
                .map {
                    rawDataCollector.setResponse(it.bodyAsString(), type)
                }
    }

    /**
     * Any failure, whether in the request or in parsing, yields the input catalog unchanged, so a
     * caller's chain keeps going without volume hosts.
     */
    fun getStorageControllers(url: String, serviceCatalog: ServiceCatalog, rawDataCollector: RawDataCollector): Future<ServiceCatalog> {

        return doGet(url, rawDataCollector)
                .map { response ->
                    StorageControllersResponseParser(serviceCatalog).getVolumeHosts(response.bodyAsString())
                }
                .otherwise { serviceCatalog }
    }

    /**
     * Failures propagate. Each success appends one body to storageRawData, in the order responses
     * complete.
     */
    fun getStorageDetails(url: String, rawDataCollector: RawDataCollector): Future<Unit> {
        return doGet(url, rawDataCollector)
                .map { rawDataCollector.addStorageDetails(it.bodyAsString()) }
    }

    /**
     * As with storage controllers, any failure returns the given catalog unchanged.
     */
    fun getHostRuntimeMetrics(url: String, serviceCatalog: ServiceCatalog, rawDataCollector: RawDataCollector): Future<ServiceCatalog> {

        return doGet(url, rawDataCollector)
                .map { response ->
                    ResourceMetricsParser(serviceCatalog, rawDataCollector).parseHostMetricsUrls(response.bodyAsString())
                }
                .otherwise { serviceCatalog }
    }

    /**
     * The body is kept only if the URL names a CPU or memory metric, and is otherwise dropped.
     */
    fun getMeasurementData(url: String, hostId: String, rawDataCollector: RawDataCollector): Future<Unit> {
        return doGet(url, rawDataCollector)
                .map { rawDataCollector.setRuntimeMetricData(hostId, url, it.bodyAsString()) }
    }

    fun getVersion(): Future<String> {

        // The port is fixed at 443 rather than the configured one, and no auth token is sent, so
        // this works before login.
        return httpClient.request(HttpMethod.GET, AbsoluteUri(InetSocketAddress.createUnresolved(host, 443), RequestUri("/powervc/version"), tlsConfig.tlsRequested))
                .map {

                    // Any status other than 200 fails with the response body in the message.
                    when (it.statusCode()) {
                        200 -> it.bodyAsString()
                        else -> throw ExUnoException("Invalid status code. Detailed message: ${it.bodyAsString()}")
                    }
                }
                .otherwise {

                    // Only a failure whose cause is a TimeoutException is logged and replaced by a
                    // host hint. Every other failure is rethrown unchanged.
                    when (it.cause) {
                        is TimeoutException -> {
                            ExUnoLogger.error("Failed to perform GET request", it)
                            throw Exception("Connection Timeout. Please verify the Host is correct.")
                        }
                        else -> throw it
                    }
                }
    }

    /** Helper Functions **/

    private fun doGet(url: String, rawDataCollector: RawDataCollector) =
            httpClient.request(HttpMethod.GET, url, setOf(Header("X-Auth-Token", rawDataCollector.authToken, true), ACCEPT_HEADER))
}
