/*
 * Wraps an excavator exception as a function with no arguments that returns that same exception on
 * every call.
 */
package com.garterel.ibm.hmc.processors

private class MetricErrorSupplier(private val e: com.garterel.excavator.Exception) : () -> Any? {
    override fun invoke() = e
}
