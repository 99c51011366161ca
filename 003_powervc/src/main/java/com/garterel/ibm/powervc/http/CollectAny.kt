@file:JvmName("RequestExecutorKt")

package com.garterel.ibm.powervc.http

import com.garterel.exuno.common.ExUnoException
import com.garterel.vertxuno.collectFutures

import io.vertx.core.Future

/**
 * If at least one of the futures has completed successfully (or there are none), the returned future succeeds.
 * If all futures failed, the returned future fails with an [ExUnoException].
 */
fun <T> List<Future<T>>.collectAny(): Future<Unit> {
    return collectFutures(this).map { list ->
        if (list.any() && list.all { it.isFailure }) {
            // Thrown inside map, so it fails the returned future rather than escaping to the
            // caller.
            throw ExUnoException("All futures failed!")
        }
    }
}
