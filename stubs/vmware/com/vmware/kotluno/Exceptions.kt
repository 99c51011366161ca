// Stand-in for the outside library com.vmware.kotluno, which no package registry serves:
// a small working replacement with only the members the project calls.
package com.vmware.kotluno

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Logs an exception that is handled rather than thrown on, so it is not lost.
 */
fun logSuppressedException(message: String, t: Throwable) {
    logger.warn(message, t)
}
