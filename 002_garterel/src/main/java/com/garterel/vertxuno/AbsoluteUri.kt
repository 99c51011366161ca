package com.garterel.vertxuno

import java.net.InetSocketAddress

/**
 * A [requestUri] on the host and port of [address], over https when [ssl] is set.
 */
class AbsoluteUri(val address: InetSocketAddress, val requestUri: RequestUri, val ssl: Boolean) {
    /**
     * The URI holds no user info, so there is no password in it to redact.
     */
    fun toString(redactPassword: Boolean): String =
        "${if (ssl) "https" else "http"}://${address.hostString}:${address.port}$requestUri"
}
