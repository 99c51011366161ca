/*
 * Wraps a response, unchanged, with the stored timerId in an already succeeded future, matching
 * the result type of the failure mapper.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse

import java.util.function.Function

internal class FormResponseMapper(
    private val timerId: Long
) : Function<HttpResponse<Buffer>, Future<Pair<HttpResponse<Buffer>, Long>>> {
    override fun apply(result: HttpResponse<Buffer>) = Future.succeededFuture(result to timerId)
}
