package com.garterel.vertxuno

import com.garterel.exuno.common.ExUnoException
import io.vertx.core.Future
import io.vertx.core.Promise
import io.vertx.core.Vertx
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.RequestOptions
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpRequest
import io.vertx.ext.web.client.HttpResponse
import io.vertx.ext.web.client.WebClient
import com.vmware.reprlib.Repr

import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.UnknownHostException
import java.time.Duration
import java.util.concurrent.TimeoutException

import javax.net.ssl.SSLException

/**
 * The primary constructor uses a caller-owned WebClient, and close() does not close that client.
 */
class HttpClient(
    internal val vertx: Vertx,
    private val webClient: WebClient,
    private val timeout: Duration = Defaults.TIMEOUT,
    maxConcurrentRequests: Int? = null
) : java.io.Closeable {
    /** Create this client with its own webClient.
     * If [maxConcurrentRequests] is null (default), then no throttling or queueing will be done and requests can be performed concurrently.
     * */
    constructor(
        vertx: Vertx,
        timeout: Duration = Defaults.TIMEOUT,
        maxConcurrentRequests: Int? = null,
        tlsVerificationPolicy: TlsVerificationPolicy = Defaults.TLS_POLICY
    ) : this(vertx, WebClient.create(vertx, tlsVerificationPolicy.toVertxWebClientOptions()), timeout, maxConcurrentRequests) {
        webClientProvided = false
    }

    /**
     * The property initializer runs inside the primary constructor. The secondary constructor's
     * body runs after it and sets false, so this flag stays true only when the caller supplied the
     * WebClient.
     */
    private var webClientProvided: Boolean = true
    /**
     * Null when maxConcurrentRequests is null, meaning no queueing. The element type pairs each
     * response with its timer id.
     */
    private val throttler: Throttler<Pair<HttpResponse<Buffer>, Long>>? = maxConcurrentRequests?.let { Throttler(maxConcurrentRequests) }
    internal val timeoutMs = timeout.toMillis()

    init {
        // Vert.x timers need a delay of at least 1 ms. A sub-millisecond Duration, such as
        // Duration.ofNanos(500), truncates to 0 and would only fail later in setTimer, so it is
        // rejected up front.
        if (timeoutMs == 0L)
            throw ExUnoException("Conversion of passed timeout from $timeout to milliseconds yielded 0; this is not compatible with Vert.x")
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with the given [headers].
     *  This will be performed as-is, with no additional context except for [headers].
     *
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: AbsoluteUri, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
        = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
            sendEmpty(requestInfo, request, promise, logDetails)
        }

    /** Perform an [HttpMethod] to the given [absoluteUri], with the given [headers].
     *  This will be performed as-is, with no additional context except for [headers].
     *
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: String, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendEmpty(requestInfo, request, promise, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with the given [headers] and [body].
     *  This will be performed as-is, with no additional context except for [headers] and [body].
     *
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: AbsoluteUri, body: Buffer, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendBuffer(requestInfo, request, promise, body, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with the given [headers] and [body].
     *  This will be performed as-is, with no additional context except for [headers] and [body].
     *
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: String, body: Buffer, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendBuffer(requestInfo, request, promise, body, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with each item in [body] sent as form-encoded data, with the provided [headers].
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: AbsoluteUri, body: Iterable<FormEntry>, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendForm(requestInfo, request, promise, body, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with each item in [body] sent as form-encoded data, with the provided [headers].
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: String, body: Iterable<FormEntry>, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendForm(requestInfo, request, promise, body, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with [body] sent as JSON-encoded data, with the provided [headers].
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: AbsoluteUri, body: JsonObject, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendJsonObject(requestInfo, request, promise, body, logDetails)
    }

    /** Perform an [HttpMethod] to the given [absoluteUri], with [body] sent as JSON-encoded data, with the provided [headers].
     *  @param successfulStatusCodes Set of HTTP status codes which are considered to indicate a successful HTTP request
     *  @param logDetail Controls verbosity of the request and response; see [LogDetail]
     */
    fun request(method: HttpMethod, absoluteUri: String, body: JsonObject, headers: Iterable<Header> = emptyList(), successfulStatusCodes: Set<Int> = Defaults.SUCCESSFUL_STATUS_CODES, logDetail: Set<LogDetail> = Defaults.LOG_DETAIL) : Future<HttpResponse<Buffer>>
            = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail) { requestInfo, request, promise, logDetails ->
        sendJsonObject(requestInfo, request, promise, body, logDetails)
    }

    private inline fun performRequest(method: HttpMethod, absoluteUri: AbsoluteUri, headers: Iterable<Header>, successfulStatusCodes: Set<Int>, logDetail: Set<LogDetail>, crossinline sendRequest: (RequestInfo, HttpRequest<Buffer>, Promise<HttpResponse<Buffer>>, Set<LogDetail>) -> Unit) : Future<HttpResponse<Buffer>> {
        // The redacted form is used only for RequestInfo, logs and messages. The actual request is
        // built from the unredacted address and request URI.
        val absoluteUriRedacted = absoluteUri.toString(redactPassword = true)
        return performRequest(method, absoluteUriRedacted, headers, successfulStatusCodes, logDetail, {
            webClient.request(
                method,
                RequestOptions().apply {
                    host = absoluteUri.address.hostString
                    port = absoluteUri.address.port
                    uri = absoluteUri.requestUri.toString(forRequest = true)
                    isSsl = absoluteUri.ssl
                }
            )
        }, sendRequest)
    }

    /**
     * The string form is used both for the request and as the logged URI, exactly as given, with
     * no redaction applied.
     */
    private inline fun performRequest(method: HttpMethod, absoluteUri: String, headers: Iterable<Header>, successfulStatusCodes: Set<Int>, logDetail: Set<LogDetail>, crossinline sendRequest: (RequestInfo, HttpRequest<Buffer>, Promise<HttpResponse<Buffer>>, Set<LogDetail>) -> Unit) : Future<HttpResponse<Buffer>>
        = performRequest(method, absoluteUri, headers, successfulStatusCodes, logDetail, { webClient.requestAbs(method, absoluteUri) }, sendRequest)

    /**
     * Core request path. The caller only ever sees mappedPromise. The timeout timer and the
     * response handler race to settle it with tryComplete/tryFail, so whichever comes first wins
     * and later outcomes are ignored.
     */
    private inline fun performRequest(method: HttpMethod, absoluteUriRedacted: String, headers: Iterable<Header>, successfulStatusCodes: Set<Int>, logDetail: Set<LogDetail>, makeRequest: () -> HttpRequest<Buffer>, crossinline sendRequest: (RequestInfo, HttpRequest<Buffer>, Promise<HttpResponse<Buffer>>, Set<LogDetail>) -> Unit) : Future<HttpResponse<Buffer>> {
        val mappedPromise = Promise.promise<HttpResponse<Buffer>>()
        // Caller headers are added with add rather than set, so repeated names are sent as
        // multiple header lines.
        val request = makeRequest.invoke().apply {
            headers.forEach {
                headers().add(it.name, it.value)
            }
        }
        val requestInfo = RequestInfo(method, absoluteUriRedacted, headers)

        // When throttled, the send runs inside the throttler's lambda. The timeout timer is
        // started in sendRequestWithPromise, so queue time does not count toward the timeout.
        // Without a throttler the request is sent immediately.
        val responseFuture = throttler?.execute(requestInfo.toString()) {
            sendRequestWithPromise(request, requestInfo, logDetail, sendRequest, mappedPromise)
        } ?: sendRequestWithPromise(request, requestInfo, logDetail, sendRequest, mappedPromise)

        responseFuture.onComplete { result ->
            if (result.succeeded()) {
                val (response, timerId) = result.result()
                // Cancelling here stops a timer that would otherwise fire later. tryFail would
                // ignore it, but the timer would still log a spurious timeout warning.
                vertx.cancelTimer(timerId)
                logger.debug { "$requestInfo responded ${prettify(response)}" }
                if (LogDetail.RESPONSE_HEADERS in logDetail)
                    logger.debug { "$requestInfo responded with ${headersRepr(response.headers().map { (key, value) -> Header(key, value) })}" }
                if (LogDetail.RESPONSE_BODY in logDetail)
                    logger.debug { "$requestInfo responded with ${bodyRepr(response.bodyAsString())}" }
                // A response with a status code outside successfulStatusCodes still counts as a
                // failed request for the caller.
                if (response.statusCode() in successfulStatusCodes)
                    mappedPromise.tryComplete(response)
                else
                    mappedPromise.tryFail(UnexpectedStatusCodeException(requestInfo, response, successfulStatusCodes))
            } else {
                val cause = result.cause()
                // RequestException only carries the timer id. It is unwrapped to the original
                // cause so the caller never sees this internal wrapper.
                if (cause is RequestException) {
                    vertx.cancelTimer(cause.timerId)
                    mappedPromise.tryFail(createResponseException(cause.cause ?: cause, requestInfo))
                } else
                    mappedPromise.tryFail(createResponseException(cause, requestInfo))
            }
        }

        return mappedPromise.future()
    }

    /**
     * The timer is set right after the request is dispatched and fails mappedPromise directly. Its
     * id travels with the result, or inside RequestException on failure, so the completion handler
     * can cancel it.
     */
    private inline fun sendRequestWithPromise(request: HttpRequest<Buffer>, requestInfo: RequestInfo, logDetail: Set<LogDetail>, crossinline sendRequest: (RequestInfo, HttpRequest<Buffer>, Promise<HttpResponse<Buffer>>, Set<LogDetail>) -> Unit, mappedPromise: Promise<HttpResponse<Buffer>>): Future<Pair<HttpResponse<Buffer>, Long>> {
        val promise = Promise.promise<HttpResponse<Buffer>>()

        sendRequest(requestInfo, request, promise, logDetail)

        // Fails the caller's promise if no response arrives within the timeout
        val timerId = vertx.setTimer(timeoutMs) {
            mappedPromise.tryFail(createResponseException(TimeoutException(), requestInfo))
        }
        return promise.future()
            .compose<Pair<HttpResponse<Buffer>, Long>>(
                { response -> Future.succeededFuture(Pair(response, timerId)) },
                { cause -> Future.failedFuture(RequestException(cause, timerId)) }
        )
            .measureTime(requestInfo.toString())
    }

    /**
     * Copies the cause's message so logs of this wrapper still read usefully.
     */
    internal class RequestException(cause: Throwable, val timerId: Long) : Exception(cause.message, cause)

    internal fun createResponseException(cause: Throwable, requestInfo: RequestInfo): Exception {
        // Do all the logging
        var logMessage = "$requestInfo failed"
        /**
         * Repr.repr quotes the message so embedded newlines or odd characters stay on one log
         * line.
         */
        logMessage += " with ${Repr.repr(cause.toString())}"
        getRootCause(cause)?.let {
            logMessage += " and root cause ${Repr.repr(it.toString())}"
        }
        logger.warn(logMessage)
        /**
         * Warn gets the one-line summary; the full stack trace is logged only at debug.
         */
        logger.debug(logMessage, cause)

        // Map exception to HttpClient.Exception (which is an ExUnoException)
        if (cause is Exception)
            /**
             * `Exception` here is the nested HttpClient.Exception. Already-mapped exceptions, such
             * as UnexpectedStatusCodeException, pass through unchanged instead of being wrapped
             * twice.
             */
            return cause

        val exMessage = when (cause) {
            is TimeoutException -> "Connection timed out. Check that host is reachable."
            is UnknownHostException -> "Unknown host. Check that host is correct."
            is SSLException -> "Failed to establish an SSL connection. Check that SSL parameters match the host."
            is ConnectException -> cause.message?.let { "$it. Check that host is correct, and required port(s) are open." }
            else -> null
        }
            ?: "$requestInfo failed${cause.message?.let { ": $it" } ?: ""}${getRootCause(cause)?.message?.let { " with root cause $it" } ?: ""}"

        /**
         * Every non-HttpClient.Exception cause ends up wrapped in HttpClient.Exception, an
         * ExUnoException, with the original kept as cause.
         */
        return Exception(message = exMessage, cause = cause)
    }

    /**
     * Closes only a WebClient this instance created. A caller-supplied client is left to its
     * owner, and vertx is never closed here.
     */
    override fun close() {
        if (!webClientProvided)
            webClient.close()
    }

    open class Exception(message: String? = null, cause: Throwable? = null) : ExUnoException(message, cause)

    /**
     * toString deliberately leaves out headers, so header values never reach log lines or
     * exception messages built from RequestInfo.
     */
    class RequestInfo(val method: HttpMethod, val absoluteUriRedacted: String, val headers: Iterable<Header>) {
        override fun toString(): String = "$method $absoluteUriRedacted"
    }

    class UnexpectedStatusCodeException(requestInfo: RequestInfo, val response: HttpResponse<Buffer>, successfulStatusCodes: Set<Int>) : Exception(
            message = """
                    ${
                        when (response.statusCode()) {
                            HttpURLConnection.HTTP_UNAUTHORIZED -> "Request was unauthorized: check that credentials are correct."
                            HttpURLConnection.HTTP_FORBIDDEN -> "Request was forbidden: check user permissions."
                            HttpURLConnection.HTTP_NOT_FOUND -> "Resource ${Repr.repr(requestInfo.absoluteUriRedacted)} was not found. Check that the host and API version are correct."
                            HttpURLConnection.HTTP_BAD_METHOD -> "HTTP ${requestInfo.method} is not allowed on resource ${Repr.repr(requestInfo.absoluteUriRedacted)}."
                            418 -> "I'm a teapot. Teapot connections are not yet supported."
                            else -> response.statusMessage()?.let { "HTTP ${response.statusCode()}" }
                        }
                    }

                    $requestInfo responded with unexpected status code ${response.statusCode()} from HTTP response; expected ${successfulStatusCodes.format()}
                """.trimIndent()
        )
}
