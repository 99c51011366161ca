package com.garterel.ibm.hmc

//The metadata describes the format of the response and how to parse for other resources
enum class ResourceMetadata {
    /**
     * Declaration order fixes each constant's ordinal; reordering changes ordinal-based lookups or
     * comparisons.
     */
    RESOURCE_ENDPOINT,
    RESOURCE_JSON_ARRAY_PATH,
    CHILD_PATH,
    METRICS_ENDPOINT
}
