package com.garterel.vertxuno

import io.vertx.core.Future
import io.vertx.core.Promise

/**
 * Runs at most [maxConcurrent] blocks at a time; the rest wait in a queue and start in the order
 * they came, each as soon as a running one completes.
 */
class Throttler<T>(private val maxConcurrent: Int) {
    private val queue = ArrayDeque<() -> Unit>()
    private var running = 0

    /**
     * The returned future completes as the block's future does.
     */
    fun execute(name: String, block: () -> Future<T>): Future<T> {
        val promise = Promise.promise<T>()
        val start = {
            val future = try { block() } catch (t: Throwable) { Future.failedFuture(t) }
            future.onComplete {
                promise.handle(it)
                // Hands this slot to the next queued block, or frees it when none waits.
                startNext()
            }
            Unit
        }
        // The slot is taken under the lock, but block runs outside it, so a slow block does not
        // hold the lock.
        val startNow = synchronized(this) {
            if (running < maxConcurrent) {
                running++
                true
            } else {
                queue.addLast(start)
                false
            }
        }
        if (startNow)
            start()
        else
            logger.debug { "$name queued behind $maxConcurrent running requests" }
        return promise.future()
    }

    private fun startNext() {
        val next = synchronized(this) {
            // running drops only when nothing waits; a queued block inherits the slot, so the
            // count is unchanged.
            queue.removeFirstOrNull() ?: run { running--; null }
        }
        next?.invoke()
    }
}
