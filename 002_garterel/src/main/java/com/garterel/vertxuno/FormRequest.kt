package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Future
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpRequest
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

/**
 * Sends body as form name/value pairs, whose values may be null, and yields the response paired
 * with its timeout timer's id; each invoke arms a new timer.
 */
class FormRequest(
    private val client: HttpClient,
    private val request: HttpRequest<Buffer>,
    private val requestInfo: HttpClient.RequestInfo,
    private val logDetail: Set<LogScope>,
    private val mappedPromise: Promise<Pair<HttpResponse<Buffer>, Long>>,
    private val body: Iterable<Pair<String, Any?>>
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val promise = Promise.promise<HttpResponse<Buffer>>()
        sendForm(requestInfo, request, promise, body, logDetail)

        // Fails the mapped promise if no response arrives in time
        val timerId = client.vertx.setTimer(client.timeoutMs, FormRequestTimeoutHandler(mappedPromise, client, requestInfo))

        // Must follow setTimer because both mappers capture its id; nothing here cancels the
        // timer.
        val responseFuture = promise.future()
            .compose(FormRequestSuccessMapper(timerId), FormRequestFailureMapper(timerId))

        return responseFuture.measureTime(requestInfo.toString())
    }
}
