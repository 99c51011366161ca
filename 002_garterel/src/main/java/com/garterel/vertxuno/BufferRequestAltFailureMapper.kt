package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import java.util.function.Function

/**
 * Keeps the original cause and adds the timer id, so failures carry it as successes do.
 */
class BufferRequestAltFailureMapper(
    private val timerId: Long
) : Function<Throwable, Future<Pair<HttpResponse<Buffer>, Long>>> {
    override fun apply(cause: Throwable): Future<Pair<HttpResponse<Buffer>, Long>> = Future.failedFuture(HttpClient.RequestException(cause, timerId))
}
