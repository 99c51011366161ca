package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Handler
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

/**
 * Fails mappedPromise, not the future that invoke returns, when the timer fires.
 */
class BufferRequestTimeoutHandler(
    private val mappedPromise: Promise<Pair<HttpResponse<Buffer>, Long>>,
    private val client: HttpClient,
    private val requestInfo: HttpClient.RequestInfo
) : Handler<Long> {
    override fun handle(timerId: Long) {
        logger.debug(BufferRequestTimeoutLog(requestInfo))

        // tryFail returns false if the promise is already complete, for example resolved before
        // the timer fired; then only a warning is logged.
        if (mappedPromise.tryFail(HttpClient.Exception("Request timed out after ${client.timeoutMs} ms")))
            logger.trace("Set promise to failed due to timeout")
        else
            logger.warn("Request timed out but promise could not be set to failed")
    }
}
