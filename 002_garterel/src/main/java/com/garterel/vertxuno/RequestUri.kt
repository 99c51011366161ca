package com.garterel.vertxuno

/**
 * Path (with any query) of a request on a remote host, e.g. "/rest/api/web/Logon".
 */
class RequestUri(val path: String) {
    /**
     * The path as given; it is both the request target and the text shown in logs.
     */
    fun toString(forRequest: Boolean): String = path

    /**
     * The same text as toString(forRequest = true), since both return path.
     */
    override fun toString(): String = toString(forRequest = false)
}
