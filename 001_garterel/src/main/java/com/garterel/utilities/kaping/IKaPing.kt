package com.garterel.utilities.kaping

import com.garterel.utilities.kaping.types.PingResultState

/**
 * Checks that a host answers on a TCP port: onHost(host).withTimeoutInMilliseconds(ms).onPort(port).retrieve().
 */
interface IKaPing {
    fun onHost(host: String): PingRequest

    interface PingRequest {
        fun withTimeoutInMilliseconds(timeout: Int): PingRequest
        fun onPort(port: Int): PingRequest
        /**
         * KaPing always returns exactly one result.
         */
        fun retrieve(): List<PingResult>
    }
}

/**
 * The outcome of one ping; the exception is the reason of a TIMEOUT or FAILURE.
 */
class PingResult(val state: PingResultState, val exception: Throwable? = null)
