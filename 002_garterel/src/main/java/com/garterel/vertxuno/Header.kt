package com.garterel.vertxuno

/**
 * An HTTP header. A [sensitive] value (token, password) is sent as is but never shown by toString,
 * which is what the logs use.
 */
data class Header(val name: String, val value: String, val sensitive: Boolean = false) {
    /**
     * Replaces the generated toString so a sensitive value cannot reach logs.
     */
    override fun toString(): String = "$name: ${if (sensitive) "<redacted>" else value}"
}
