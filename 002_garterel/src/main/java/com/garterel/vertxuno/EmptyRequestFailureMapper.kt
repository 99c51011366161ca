package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import java.util.function.Function

/**
 * Wraps a request failure together with the id of the request timeout timer
 */
internal class EmptyRequestFailureMapper(private val timerId: Long) : Function<Throwable, Future<Pair<HttpResponse<Buffer>, Long>>> {
    /**
     * Wrapping in RequestException is what lets the handler recover timerId and cancel the timer.
     */
    override fun apply(cause: Throwable) = Future.failedFuture<Pair<HttpResponse<Buffer>, Long>>(HttpClient.RequestException(cause, timerId))
}
