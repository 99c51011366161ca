package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Handler
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

/**
 * Timer callback that fails the given plain response promise with a timeout error once timeoutMs
 * has elapsed.
 */
internal class SendRequestTimeoutHandler(
    private val mappedPromise: Promise<HttpResponse<Buffer>>,
    private val client: HttpClient,
    private val requestInfo: HttpClient.RequestInfo
) : Handler<Long> {
    override fun handle(event: Long) {
        logger.debug(SendRequestTimeoutLogMessage(requestInfo))
        // tryFail returns false when the promise was already completed, so a timer firing after
        // completion only logs a warning.
        when (mappedPromise.tryFail(HttpClient.Exception("Request timed out after ${client.timeoutMs} ms"))) {
            true -> logger.trace("Set promise to failed due to timeout")
            false -> logger.warn("Request timed out but promise could not be set to failed")
        }
    }
}
