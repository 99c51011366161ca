/*
 * Lists pool event types; the only constant is status_has_degraded.
 */
package com.garterel.ibm.svc.definition.resources

internal enum class PoolEventTypes {
    status_has_degraded
}
