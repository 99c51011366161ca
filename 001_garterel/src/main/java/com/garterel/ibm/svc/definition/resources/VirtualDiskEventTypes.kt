package com.garterel.ibm.svc.definition.resources

internal enum class VirtualDiskEventTypes {
    status_has_degraded
}
