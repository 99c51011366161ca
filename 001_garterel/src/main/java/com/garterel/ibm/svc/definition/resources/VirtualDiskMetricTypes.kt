package com.garterel.ibm.svc.definition.resources

/**
 * Metric keys for a virtual disk; parent_pool_id and parent_host_name carry the links to its
 * parents.
 */
internal enum class VirtualDiskMetricTypes {
    id,
    parent_pool_id,
    parent_host_name,
    status,
    /**
     * Overrides toString so the key reads "name", in line with the other lowercase constants.
     */
    NAME {
        override fun toString() = "name"
    },
    free_capacity,
    real_capacity,
    used_capacity,
    total_capacity,
    capacity_usage
}
