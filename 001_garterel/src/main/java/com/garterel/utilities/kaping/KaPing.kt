package com.garterel.utilities.kaping

import com.garterel.utilities.kaping.types.PingResultState
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * Pings by opening a TCP connection to the host and port within the timeout: SUCCESS when it
 * connects, TIMEOUT when the timeout runs out, FAILURE with the exception otherwise.
 */
class KaPing : IKaPing {
    override fun onHost(host: String): IKaPing.PingRequest = Request(host)

    private class Request(private val host: String) : IKaPing.PingRequest {
        // Both are 0 until set. A timeout of 0 makes Socket.connect wait with no limit.
        private var timeout = 0
        private var port = 0

        override fun withTimeoutInMilliseconds(timeout: Int): IKaPing.PingRequest {
            this.timeout = timeout
            return this
        }

        override fun onPort(port: Int): IKaPing.PingRequest {
            this.port = port
            return this
        }

        override fun retrieve(): List<PingResult> = listOf(
            try {
                // use closes the socket whether or not connect succeeds, and nothing is sent. A
                // host that cannot be resolved ends in FAILURE.
                Socket().use { it.connect(InetSocketAddress(host, port), timeout) }
                PingResult(PingResultState.SUCCESS)
            } catch (e: SocketTimeoutException) {
                PingResult(PingResultState.TIMEOUT, e)
            } catch (e: Exception) {
                PingResult(PingResultState.FAILURE, e)
            }
        )
    }
}
