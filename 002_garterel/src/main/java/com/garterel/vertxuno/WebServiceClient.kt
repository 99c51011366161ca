/*
 * Fixes the remote host and the http/https choice once, so each call passes only a RequestUri.
 * Each request overload wraps that path in an AbsoluteUri built from the stored host and ssl flag,
 * and passes the body, headers, expected statuses and log detail unchanged to the matching
 * HttpClient.request overload. The secondary constructor takes ssl from tlsConfig.tlsRequested,
 * and TlsConfig.fromConnectionInfo always sets that to true. Defaults supply the success range
 * 200-299 and full logging.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpResponse
import java.net.InetSocketAddress
import java.time.Duration

/**
 * An [HttpClient] bound to one remote host: requests name only their path.
 */
class WebServiceClient(private val httpClient: HttpClient, private val remoteHost: InetSocketAddress, private val ssl: Boolean) {
    /** Builds its own HttpClient from the timeout, the request limit (null: none) and the TLS settings. */
    constructor(vertx: Vertx, remoteHost: InetSocketAddress, defaultTimeout: Duration, maxConcurrentRequests: Int?, tlsConfig: TlsConfig)
            : this(HttpClient(vertx, defaultTimeout, maxConcurrentRequests, tlsConfig.verificationPolicy), remoteHost, tlsConfig.tlsRequested)

    /** See [HttpClient.request]; [expectedStatusCodes] are the statuses that count as success. */
    fun request(method: HttpMethod, path: RequestUri, headers: Iterable<Header> = emptyList(), expectedStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL): Future<HttpResponse<Buffer>>
            = httpClient.request(method, AbsoluteUri(remoteHost, path, ssl), headers, expectedStatusCodes, logDetail)

    /**
     * Sends payload as raw bytes. The default logDetail contains REQUEST_BODY, so pass a smaller
     * set when the payload must stay out of the debug log.
     */
    fun request(method: HttpMethod, path: RequestUri, payload: Buffer, headers: Iterable<Header> = emptyList(), expectedStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL): Future<HttpResponse<Buffer>>
            = httpClient.request(method, AbsoluteUri(remoteHost, path, ssl), payload, headers, expectedStatusCodes, logDetail)

    /**
     * Works like the Buffer overload; Kotlin picks between them by the payload's static type.
     */
    fun request(method: HttpMethod, path: RequestUri, payload: JsonObject, headers: Iterable<Header> = emptyList(), expectedStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL): Future<HttpResponse<Buffer>>
            = httpClient.request(method, AbsoluteUri(remoteHost, path, ssl), payload, headers, expectedStatusCodes, logDetail)
}
