/*
 * Adds a status-change event to each virtual disk and storage pool whose status metric holds a
 * value other than "offline" or "online". The helper is asked once per call, and if it rejects the
 * event definition for this connection, nothing is added.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.definition.ResourceType

object StatusEventCollection {
    private val poolAndVirtualDiskAcceptableStatuses = listOf("offline", "online")

    fun addPoolAndVirtualDiskEvents(resources: Collection<ExUnoResource>, statusEventParameters: StatusEventParameters, connectionInfo: ConnectionInfo) {
        val poolAndVirtualDiskType = listOf(ResourceType.VirtualDisk.type, ResourceType.StoragePool.type)
        val helper = EventHelper(connectionInfo)
        val eventDefinition = statusEventParameters.definition.getEventDefinition(statusEventParameters.eventType)
        if(!helper.shouldCreateEvent(eventDefinition))
            return

        // Resources without the metric are skipped. The status check is an exact string match, so
        // "Online" would raise an event.
        resources.filter {
            poolAndVirtualDiskType.contains(it.type)
                    && it.hasMetric(statusEventParameters.metricType)
                    && !poolAndVirtualDiskAcceptableStatuses.contains(it.getMetricStringValue(statusEventParameters.metricType))
        }.forEach {
            val status = it.getMetricStringValue(statusEventParameters.metricType)

            it.addEvent(statusEventParameters.definition.toEvent(statusEventParameters.eventType, "The status has changed to $status"))
        }
    }
}
