package com.garterel.ibm.svc.client

import com.garterel.exuno.result.IResourceEvent

/**
 * The choices of the event_severity connection setting. An event is collected when its
 * definition's severity is at least [severityValue]; Off lies above every severity, so it collects
 * none. The name is the label and toString() the stored value.
 */
enum class EventSeverity(val severityValue: Int) {
    /**
     * These values are Severity ordinals: Critical is 4 and Warning is 2. Int.MAX_VALUE is higher
     * than any ordinal.
     */
    Critical(IResourceEvent.Severity.CRITICAL.toInt()),
    Warning(IResourceEvent.Severity.WARNING.toInt()),
    Off(Int.MAX_VALUE)
}
