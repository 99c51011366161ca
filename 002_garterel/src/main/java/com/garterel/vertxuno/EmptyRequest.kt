package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Future
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpRequest
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

/**
 * Sends a request with no body and yields the response paired with its timeout timer's id; each
 * invoke sends again and arms a new timer.
 */
class EmptyRequest(
    private val client: HttpClient,
    private val request: HttpRequest<Buffer>,
    private val requestInfo: HttpClient.RequestInfo,
    private val logDetail: Set<LogScope>,
    private val mappedPromise: Promise<Pair<HttpResponse<Buffer>, Long>>
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val promise = Promise.promise<HttpResponse<Buffer>>()
        sendEmpty(requestInfo, request, promise, logDetail)

        // Fails the mapped promise if no response arrives in time
        val timerId = client.vertx.setTimer(client.timeoutMs, EmptyRequestTimeoutHandler(mappedPromise, client, requestInfo))

        // Must follow setTimer because both mappers capture its id; nothing here cancels the
        // timer.
        val responseFuture = promise.future()
            .compose(EmptyRequestSuccessMapper(timerId), EmptyRequestFailureMapper(timerId))

        return responseFuture.measureTime(requestInfo.toString())
    }
}
