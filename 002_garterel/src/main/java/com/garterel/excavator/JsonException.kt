/*
 * Root of the JSON-related exceptions, built on the package's own Exception.
 */
package com.garterel.excavator

open class JsonException(message: String? = null): Exception(message)
