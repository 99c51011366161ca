// Stand-in for the outside library com.vmware.kotluno, which no package registry serves:
// a small working replacement with only the members the project calls.
package com.vmware.kotluno

import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Times named steps of one job [name] and logs each duration at debug.
 */
class Timer(private val name: String) {
    fun <T> measure(label: String, block: () -> T): T {
        val start = System.nanoTime()
        try {
            return block()
        } finally {
            logger.debug { "$name: $label took ${(System.nanoTime() - start) / 1_000_000} ms" }
        }
    }
}
