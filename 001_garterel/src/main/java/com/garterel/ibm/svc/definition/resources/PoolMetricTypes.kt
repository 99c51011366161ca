/*
 * Lists pool metric keys; NAME overrides toString so its string form is lowercase "name", like the
 * other constants.
 */
package com.garterel.ibm.svc.definition.resources

internal enum class PoolMetricTypes {
    id,
    status,
    NAME {
        override fun toString() = "name"
    },
    free_capacity,
    real_capacity,
    real_used_capacity,
    capacity,
    capacity_usage
}
