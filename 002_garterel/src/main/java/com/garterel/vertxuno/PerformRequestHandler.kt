/*
 * Handles the settled send result, which carries either the response or a failure together with
 * the timeout timer id. On success it cancels the timer and logs the response at the requested
 * detail. It then completes the mapped promise only for a status in successfulStatusCodes, and
 * otherwise fails it with a wrapped UnexpectedStatusCodeException. On failure it cancels the timer
 * when the cause is a RequestException, then fails the mapped promise. Every settle uses
 * tryComplete or tryFail, so whichever of the timer or the response arrives first decides the
 * outcome.
 */
package com.garterel.vertxuno

import io.vertx.core.AsyncResult
import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import com.vmware.kotluno.logSuppressedException

/**
 * Cancels the request timeout timer, logs the response and completes or fails the mapped promise
 */
internal class PerformRequestHandler(private val client: HttpClient,
                                        private val logDetail: Set<LogDetail>,
                                        private val successfulStatusCodes: Set<Int>,
                                        private val mappedPromise: Promise<HttpResponse<Buffer>>,
                                        private val requestInfo: HttpClient.RequestInfo) : Handler<AsyncResult<Pair<HttpResponse<Buffer>, Long>>> {
    override fun handle(asyncResult: AsyncResult<Pair<HttpResponse<Buffer>, Long>>) {
        if (asyncResult.succeeded()) {
            val (response, timerId) = asyncResult.result()

            // Cancelling stops the timer from failing the promise later; false means the timer
            // already fired or was already cancelled.
            if (client.vertx.cancelTimer(timerId)) {
                logger.trace("Request timeout timer canceled successfully")
            } else {
                logger.trace("Request timeout timer could not be canceled")
            }

            logger.debug { "$requestInfo responded ${prettify(response)}" }

            //Log response headers if desired
            if(LogDetail.RESPONSE_HEADERS in logDetail)
                logger.debug {
                    val responseHeaders = response.headers().map { (key, value) -> Header(key, value) }
                    "$requestInfo responded with ${headersRepr(responseHeaders)}"
                }

            //Log response body if desired
            if (LogDetail.RESPONSE_BODY in logDetail)
                logger.debug { "$requestInfo responded with ${bodyRepr(response.bodyAsString())}" }

            //Complete the mapped promise or fail it based on result status code
            val statusCode = response.statusCode()
            // Example: with successfulStatusCodes {200, 204}, a 404 goes to the else branch and
            // fails the promise even though the HTTP exchange itself completed.
            if (statusCode in successfulStatusCodes) {
                if (mappedPromise.tryComplete(response)) {
                    logger.trace("Promise completed")
                } else {
                    logger.trace("Promise already failed due to timeout so cannot complete on successful response")
                }
            } else {
                val cause = HttpClient.UnexpectedStatusCodeException(requestInfo, response, successfulStatusCodes)
                if (mappedPromise.tryFail(client.createResponseException(cause, requestInfo))) {
                    logger.trace("Promise set to failed due to status code")
                } else {
                    logger.trace("Promise already failed due to timeout so cannot be set to failed due to status code")
                }
            }
        } else {
            // Only a RequestException carries the timer id, so any other cause leaves the timer
            // running; when it fires, its tryFail finds the promise already failed and only logs a
            // warning.
            val cause = asyncResult.cause()!!
            if (cause is HttpClient.RequestException) {
                if (client.vertx.cancelTimer(cause.timerId)) {
                    logger.trace("Request timeout timer canceled successfully")
                } else {
                    logger.trace("Request timeout timer could not be canceled")
                }
            } else {
                logSuppressedException("The future's failure cause was not a RequestException as expected!", cause)
            }

            // Both success and failure paths pass the cause through client.createResponseException
            // with requestInfo before failing the promise.
            if (mappedPromise.tryFail(client.createResponseException(cause, requestInfo))) {
                logger.trace("Promise set to failed due to exception")
            } else {
                logger.trace("Promise already set to failed due to timeout so cannot be set to failed due to exception")
            }
        }
    }
}
