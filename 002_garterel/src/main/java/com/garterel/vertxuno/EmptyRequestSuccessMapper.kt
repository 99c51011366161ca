package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import java.util.function.Function

/**
 * Pairs a successful response with the id of the request timeout timer
 */
internal class EmptyRequestSuccessMapper(private val timerId: Long) : Function<HttpResponse<Buffer>, Future<Pair<HttpResponse<Buffer>, Long>>> {
    /**
     * The timer id is fixed at construction so the response handler can cancel that timer.
     */
    override fun apply(result: HttpResponse<Buffer>) = Future.succeededFuture(result to timerId)
}
