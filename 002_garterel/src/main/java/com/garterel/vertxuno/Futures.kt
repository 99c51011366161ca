package com.garterel.vertxuno

import io.vertx.core.CompositeFuture
import io.vertx.core.Future
import io.vertx.core.Promise

/**
 * Completes once every future has completed, with one [Result] per future in the same order. It
 * never fails; an empty list gives an empty list.
 */
fun <T> collectFutures(futures: List<Future<T>>): Future<List<Result<T>>> {
    val promise = Promise.promise<List<Result<T>>>()
    // join, unlike all, waits for every future even after one fails, so each Result is final.
    CompositeFuture.join(futures).onComplete {
        promise.complete(futures.map { if (it.succeeded()) Result.success(it.result()) else Result.failure(it.cause()) })
    }
    return promise.future()
}

/**
 * Logs at debug how long [name] took, from now until this future completes.
 */
internal fun <T> Future<T>.measureTime(name: String): Future<T> {
    val start = System.nanoTime()
    // Whole milliseconds: 2,500,000 ns logs 2 ms.
    return onComplete { logger.debug { "$name took ${(System.nanoTime() - start) / 1_000_000} ms" } }
}
