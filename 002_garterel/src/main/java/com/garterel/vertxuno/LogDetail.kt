package com.garterel.vertxuno

/**
 * Parts of a request and its response that are written to the debug log.
 */
enum class LogDetail {
    /**
     * Callers drop entries to keep secrets, such as a login body, out of debug logs.
     */
    REQUEST_HEADERS,
    REQUEST_BODY,
    RESPONSE_HEADERS,
    RESPONSE_BODY
}
