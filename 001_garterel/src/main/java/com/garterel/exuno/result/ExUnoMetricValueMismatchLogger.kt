package com.garterel.exuno.result

import com.garterel.exuno.logging.ExUnoLogger

/**
 * Used as a callback for ExUno metrics to log whenever a metric value differs from another metric's value
 *
 * The first value is the metric type
 *
 * The second value is the mismatching value
 */
internal object ExUnoMetricValueMismatchLogger : (String, Any?) -> Unit {
    /**
     * Logs at trace level only, so a mismatch never interrupts result merging.
     */
    override fun invoke(type: String, value: Any?) {
        ExUnoLogger.trace {
            "Other Metric has a different $type value: $value"
        }
    }
}
