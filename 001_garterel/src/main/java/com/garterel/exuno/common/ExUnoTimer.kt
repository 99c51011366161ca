package com.garterel.exuno.common

import com.garterel.exuno.logging.ExUnoLogger
import java.util.concurrent.ConcurrentHashMap

/**
 * Thread local set of timings: captureTime marks a start, logSecondsSince logs and records the
 * seconds since that mark, and logDurations logs every recorded duration. Without set() on the
 * thread the calls do nothing.
 */
object ExUnoTimer {
    private class Timings {
        val starts = ConcurrentHashMap<String, Long>()
        val durations = ConcurrentHashMap<String, Double>()
    }

    /**
     * The thread local is inheritable, so threads started after set() share the same Timings. The
     * concurrent maps let them record into it at the same time.
     */
    private val THREAD_LOCAL_TIMINGS = InheritableThreadLocal<Timings>()

    @JvmStatic
    fun isSet(): Boolean = THREAD_LOCAL_TIMINGS.get() != null

    @JvmStatic
    fun set() {
        // Replaces any earlier Timings on this thread, dropping their starts and durations.
        THREAD_LOCAL_TIMINGS.set(Timings())
    }

    @JvmStatic
    fun unset() {
        THREAD_LOCAL_TIMINGS.remove()
    }

    @JvmStatic
    fun captureTime(id: String) {
        THREAD_LOCAL_TIMINGS.get()?.starts?.put(id, System.nanoTime())
    }

    @JvmStatic
    fun logSecondsSince(id: String) {
        val timings = THREAD_LOCAL_TIMINGS.get() ?: return
        // A stop without a start only logs at debug level and records nothing.
        val start = timings.starts[id] ?: return ExUnoLogger.debug("No time captured for [$id]")
        // For example, a start 2_500_000_000 ns earlier gives 2.5.
        val seconds = (System.nanoTime() - start) / 1_000_000_000.0
        // Timing the same id again overwrites the earlier duration.
        timings.durations[id] = seconds
        ExUnoLogger.debug("[$id] took $seconds seconds")
    }

    @JvmStatic
    fun logDurations() {
        THREAD_LOCAL_TIMINGS.get()?.durations?.forEach { (id, seconds) -> ExUnoLogger.info("Duration of [$id]: $seconds seconds") }
    }
}
