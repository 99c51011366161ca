/*
 * Timer handler that fails the shared mapped promise with a timeout exception naming
 * client.timeoutMs, and logs whether that failure took effect.
 */
package com.garterel.vertxuno

import io.vertx.core.Handler
import io.vertx.core.Promise
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse

/**
 * Fails the mapped promise when the request timeout timer fires
 */
internal class EmptyRequestTimeoutHandler(private val mappedPromise: Promise<HttpResponse<Buffer>>,
                                                private val client: HttpClient,
                                                private val requestInfo: HttpClient.RequestInfo) : Handler<Long> {
    override fun handle(timerId: Long) {
        logger.debug { "$requestInfo timed out" }
        // tryFail returns false if a response or error already settled the promise, so a late
        // timer never overrides that result.
        if (mappedPromise.tryFail(HttpClient.Exception("Request timed out after ${client.timeoutMs} ms"))) {
            logger.trace("Set promise to failed due to timeout")
        } else {
            logger.warn("Request timed out but promise could not be set to failed")
        }
    }
}
