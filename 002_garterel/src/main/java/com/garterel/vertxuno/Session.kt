package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Vertx
import java.io.Closeable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException

/**
 * Owns one Vert.x instance and runs asynchronous jobs on it for a blocking caller. Must not be
 * used from a Vert.x event-loop thread.
 *
 * @param invokeHandle true: the job is started on a Vert.x context, so its handlers share one
 * event-loop thread; false: it is started on the calling thread.
 */
class Session(private val invokeHandle: Boolean = true) : Closeable {
    /**
     * One Vert.x instance per session; close releases it.
     */
    private val vertx: Vertx = Vertx.vertx()

    /**
     * Starts [block] and waits until the future it returns completes; returns the future's value
     * or throws its failure cause (also anything [block] throws).
     */
    fun <T> run(block: (Vertx) -> Future<T>): T {
        val result = CompletableFuture<T>()
        val start = {
            try {
                block(vertx).onComplete {
                    if (it.succeeded()) result.complete(it.result()) else result.completeExceptionally(it.cause())
                }
            } catch (t: Throwable) {
                // A synchronous throw from block also completes the wait instead of leaving get
                // blocked.
                result.completeExceptionally(t)
            }
            Unit
        }
        if (invokeHandle) vertx.runOnContext { start() } else start()
        try {
            // Blocks with no time limit until the job's future completes.
            return result.get()
        } catch (e: ExecutionException) {
            // Unwraps so callers see the job's own exception rather than ExecutionException.
            throw e.cause ?: e
        }
    }

    override fun close() {
        vertx.close()
    }
}
