package com.garterel.excavator

/**
 * Excavator exception types
 */
open class Exception(message: String? = null): java.lang.Exception(message)
