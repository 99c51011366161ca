/*
 * Signals an unhandled Kotlin target type for casting; not a JsonException.
 */
package com.garterel.excavator

class UnsupportedTypeException(val kotlinType: String)
  : Exception("Casting to Kotlin $kotlinType is not supported")
