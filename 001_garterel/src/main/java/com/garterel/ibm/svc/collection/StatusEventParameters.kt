/*
 * Bundles the metric to read, the event-building definition and the event type.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.definition.IResourceDefinition

data class StatusEventParameters(val metricType: String, val definition: IResourceDefinition, val eventType: String)
