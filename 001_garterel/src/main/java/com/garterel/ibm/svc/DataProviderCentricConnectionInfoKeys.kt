/*
 * Names the advanced connection settings. Each constant's toString gives the snake_case key that
 * ConnectionInfoDefinition registers for it.
 */
package com.garterel.ibm.svc

enum class DataProviderCentricConnectionInfoKeys {
    KeyExchangeAlgorithm { override fun toString() = "key_exchange_algorithm" },
    StrictHostKeyChecking { override fun toString() = "strict_host_key_checking" },
    EventSeverity { override fun toString() = "event_severity" },
    CollectVirtualDiskCapacities { override fun toString() = "collect_virtual_disk_capacities" }
}
