package com.garterel.ibm.hmc

/**
 * Metadata values associated with metric JSON list responses.
 */
enum class MetricMetadata {
	/**
	 * Key under which the JSON path of a metric list response is stored.
	 */
	JSON_PATH
}
