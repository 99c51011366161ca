/*
 * String keys for threshold-based health indicator definitions; the above-threshold key is visible
 * only within this file.
 */
package com.garterel.ibm.svc.definition

internal const val healthIndicatorEqualsStaticThreshold: String = "health_indicator_equals_static_threshold"
internal const val healthIndicatorBelowStaticThreshold: String = "health_indicator_below_static_threshold"
private const val healthIndicatorAboveStaticThreshold: String =
    "health_indicator_above_static_threshold"
