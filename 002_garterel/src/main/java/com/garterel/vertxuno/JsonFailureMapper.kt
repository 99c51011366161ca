/*
 * Turns any failure into a failed future of HttpClient.RequestException, built from the cause and
 * timerId, keeping the id on the error path.
 */
package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse

import java.util.function.Function

internal class JsonFailureMapper(
    private val timerId: Long
) : Function<Throwable, Future<Pair<HttpResponse<Buffer>, Long>>> {
    override fun apply(cause: Throwable): Future<Pair<HttpResponse<Buffer>, Long>> =
        Future.failedFuture(
            HttpClient.RequestException(
                cause,
                timerId
            )
        )
}
