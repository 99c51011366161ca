package com.garterel.ibm.svc.definition.resources

/**
 * Per-virtual-disk counters and latencies; each constant's string is its lowercase declared name.
 */
internal enum class VirtualDiskLitMetricTypes {
    read_operations,
    write_operations,
    cumulative_read_latency,
    cumulative_write_latency,
    worst_read_response_time,
    worst_write_response_time,
    overlapping_writes,
    secondary_writes,
    secondary_write_latency
}
