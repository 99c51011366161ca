package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpRequest
import io.vertx.ext.web.client.HttpResponse

/**
 * Sends the request without a body and pairs its result with the id of the request timeout timer
 */
internal class EmptyRequest(private val client: HttpClient,
                                     private val request: HttpRequest<Buffer>,
                                     private val requestInfo: HttpClient.RequestInfo,
                                     private val logDetail: Set<LogDetail>,
                                     private val mappedPromise: Promise<HttpResponse<Buffer>>
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    /**
     * Same flow as ResponseFuture, but the request is always sent through sendEmpty, with no body.
     */
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val promise = Promise.promise<HttpResponse<Buffer>>()
        // Sending starts before the timer, so the timeout counts from after sendEmpty returns.
        sendEmpty(requestInfo, request, promise, logDetail)

        //Create timeout to complete the exceptional mapped promise if promise
        // is still not complete
        val timerId = client.vertx.setTimer(client.timeoutMs, Handler<Long> {
            logger.debug { "$requestInfo timed out" }
            // tryFail returns false once the response handler has completed or failed the promise,
            // and the outcome that arrived first is kept.
            if (mappedPromise.tryFail(HttpClient.Exception("Request timed out after ${client.timeoutMs} ms"))) {
                logger.trace("Set promise to failed due to timeout")
            } else {
                logger.warn("Request timed out but promise could not be set to failed")
            }
        })

        //When the response loads or an exception occurs pair it with the timer id
        //so the timeout can be canceled
        val future = promise.future().compose(
                { result: HttpResponse<Buffer> -> Future.succeededFuture(result to timerId) },
                { cause: Throwable -> Future.failedFuture(HttpClient.RequestException(cause, timerId)) })

        // The measured future is labelled with the request description.
        return future.measureTime(requestInfo.toString())
    }
}
