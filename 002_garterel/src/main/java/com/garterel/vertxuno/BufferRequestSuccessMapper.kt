/*
 * Turns a successful buffer response into a succeeded future pairing it with the timer id,
 * matching the failure mapper's result type.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import java.util.function.Function

class BufferRequestSuccessMapper(
    private val timerId: Long
) : Function<HttpResponse<Buffer>, Future<Pair<HttpResponse<Buffer>, Long>>> {
    /**
     * Never fails: every response, whatever its status code, passes through unchanged as the
     * pair's first element.
     */
    override fun apply(result: HttpResponse<Buffer>): Future<Pair<HttpResponse<Buffer>, Long>> = Future.succeededFuture(Pair(result, timerId))
}
