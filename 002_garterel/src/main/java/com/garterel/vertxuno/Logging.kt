/*
 * Helpers that log an outgoing request at debug level and then send it with the Vert.x web client,
 * completing the caller's promise. The four send functions differ only in how the body is shown in
 * the log and which send call they make. Each one calls logRequest first, which always writes a
 * "Sending" line and writes headers and body only as logDetail allows. The rest turn headers,
 * bodies, responses, cause chains and status-code sets into text for log and error messages.
 */
package com.garterel.vertxuno

import com.vmware.reprlib.Repr
import io.vertx.core.MultiMap
import io.vertx.core.Promise
import io.vertx.core.buffer.Buffer
import io.vertx.core.json.JsonObject
import io.vertx.ext.web.client.HttpRequest
import io.vertx.ext.web.client.HttpResponse
import mu.KotlinLogging

/**
 * Shared by the whole package; Futures.measureTime and Throttler also log through it.
 */
internal val logger = KotlinLogging.logger {}

/**
 * Logs the request (headers and body only as [logDetail] asks) and sends it with no body.
 */
internal fun sendEmpty(requestInfo: HttpClient.RequestInfo, request: HttpRequest<Buffer>, promise: Promise<HttpResponse<Buffer>>, logDetail: Set<LogDetail>) {
    // A null body means only the "Sending" line and, if allowed, the headers are logged.
    logRequest(requestInfo, logDetail, null)
    request.send(promise)
}

internal fun sendBuffer(requestInfo: HttpClient.RequestInfo, request: HttpRequest<Buffer>, promise: Promise<HttpResponse<Buffer>>, body: Buffer, logDetail: Set<LogDetail>) {
    // The lambda waits to turn the buffer into text until the body line is actually written.
    logRequest(requestInfo, logDetail) { body.toString() }
    request.sendBuffer(body, promise)
}

internal fun sendForm(requestInfo: HttpClient.RequestInfo, request: HttpRequest<Buffer>, promise: Promise<HttpResponse<Buffer>>, body: Iterable<FormEntry>, logDetail: Set<LogDetail>) {
    // Pairs are joined without URL-encoding, so [a to "1", b to "x y"] logs as "a=1&b=x y".
    logRequest(requestInfo, logDetail) { body.joinToString("&") { (name, value) -> "$name=$value" } }
    // add, not set, keeps repeated field names as separate entries, in the list's order.
    request.sendForm(MultiMap.caseInsensitiveMultiMap().apply { body.forEach { (name, value) -> add(name, value) } }, promise)
}

internal fun sendJsonObject(requestInfo: HttpClient.RequestInfo, request: HttpRequest<Buffer>, promise: Promise<HttpResponse<Buffer>>, body: JsonObject, logDetail: Set<LogDetail>) {
    // encode gives compact JSON with no added whitespace.
    logRequest(requestInfo, logDetail) { body.encode() }
    request.sendJsonObject(body, promise)
}

/**
 * The body is a lambda because kotlin-logging runs a debug lambda only when debug is enabled, so
 * the body text is built only when REQUEST_BODY is allowed and debug is on.
 */
private fun logRequest(requestInfo: HttpClient.RequestInfo, logDetail: Set<LogDetail>, body: (() -> String)?) {
    // This line ignores logDetail; only headers and body are optional.
    logger.debug { "Sending $requestInfo" }
    if (LogDetail.REQUEST_HEADERS in logDetail)
        logger.debug { "$requestInfo with ${headersRepr(requestInfo.headers)}" }
    if (body != null && LogDetail.REQUEST_BODY in logDetail)
        logger.debug { "$requestInfo with ${bodyRepr(body())}" }
}

/**
 * Sensitive values are shown redacted (see [Header.toString]).
 */
internal fun headersRepr(headers: Iterable<Header>): String = headers.joinToString(prefix = "headers [", postfix = "]")

/**
 * A null body prints "no body" instead of a repr.
 */
internal fun bodyRepr(body: String?): String = body?.let { "body ${Repr.repr(it)}" } ?: "no body"

/**
 * For example "404 Not Found".
 */
internal fun prettify(response: HttpResponse<Buffer>): String = "${response.statusCode()} ${response.statusMessage()}"

/**
 * The deepest cause of [t], or null when [t] has none.
 */
internal fun getRootCause(t: Throwable): Throwable? {
    // A throwable without a cause gives null, not itself.
    var cause = t.cause ?: return null
    // Follows the chain until it reaches a cause that has no cause of its own.
    while (cause.cause != null)
        cause = cause.cause!!
    return cause
}

/**
 * "200, 204" for setOf(200, 204); a run of consecutive codes reads "200-299".
 */
internal fun Set<Int>.format(): String = sorted()
    .fold(mutableListOf<IntRange>()) { runs, code ->
        if (runs.isNotEmpty() && runs.last().last == code - 1) runs[runs.lastIndex] = runs.last().first..code else runs.add(code..code)
        // Each step returns the same list. Trace for setOf(204, 200, 201): sorted it is 200, 201,
        // 204; 200 opens 200..200, 201 extends it to 200..201, 204 opens 204..204, so the result
        // is "200-201, 204". An empty set gives "".
        runs
    }
    .joinToString(", ") { if (it.first == it.last) "${it.first}" else "${it.first}-${it.last}" }
