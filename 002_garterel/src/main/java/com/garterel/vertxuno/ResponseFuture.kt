/*
 * Starts one request each time it is invoked. It sends through the supplied sendRequest into a
 * fresh promise and arms a timer of client.timeoutMs that fails the shared mappedPromise. It
 * returns the send result paired with that timer id so the downstream handler can cancel the
 * timer.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpRequest
import io.vertx.ext.web.client.HttpResponse

/**
 * Sends the request and pairs its result with the id of the request timeout timer
 */
internal class ResponseFuture(private val client: HttpClient,
                              private val request: HttpRequest<Buffer>,
                              private val requestInfo: HttpClient.RequestInfo,
                              private val logDetail: Set<LogDetail>,
                              private val sendRequest: (
                                      requestInfo: HttpClient.RequestInfo,
                                      request: HttpRequest<Buffer>,
                                      promise: Promise<HttpResponse<Buffer>>,
                                      logDetail: Set<LogDetail>
                                  ) -> Unit,
                              private val mappedPromise: Promise<HttpResponse<Buffer>>
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val promise = Promise.promise<HttpResponse<Buffer>>()
        sendRequest(requestInfo, request, promise, logDetail)

        // The timer id exists only here, so it must travel with the result on both paths for the
        // response handler to cancel it.
        val timerId = client.vertx.setTimer(client.timeoutMs, object : Handler<Long> {
            override fun handle(timerId: Long) {
                logger.debug { "$requestInfo timed out" }
                if (mappedPromise.tryFail(HttpClient.Exception("Request timed out after ${client.timeoutMs} ms"))) {
                    logger.trace("Set promise to failed due to timeout")
                } else {
                    logger.warn("Request timed out but promise could not be set to failed")
                }
            }
        })

        // Failures are wrapped in RequestException so the timer id survives on the error path as
        // well.
        val future = promise.future().compose(
                { Future.succeededFuture(it to timerId) },
                { Future.failedFuture(HttpClient.RequestException(it, timerId)) })

        // The returned future is passed through measureTime, labelled with the request's string
        // form.
        return future.measureTime(requestInfo.toString())
    }
}
