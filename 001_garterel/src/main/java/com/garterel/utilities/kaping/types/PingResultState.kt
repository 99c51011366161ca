/*
 * Three outcomes a ping can report: success, failure or timeout.
 */
package com.garterel.utilities.kaping.types

enum class PingResultState {
    SUCCESS, FAILURE, TIMEOUT
}
