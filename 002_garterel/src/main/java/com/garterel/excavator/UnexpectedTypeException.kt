/*
 * Reports a JSON value of the wrong type; JSON nulls read "null value", and a null path drops both
 * the JSON Pointer and the expected type from the message.
 */
package com.garterel.excavator

import com.google.gson.JsonElement

class UnexpectedTypeException(val element: JsonElement, val expectedJsonType: String, val path: List<String>?)
  : JsonException("Unexpected ${when {
    element.isJsonNull -> "null value"
    else -> "type ${jsonType(element)} for JSON value $element"
  }}${when (path) {
    null -> ""
    else -> " at JSON Pointer ${path.toJsonPointer()}; expected $expectedJsonType"
  }}"
)
