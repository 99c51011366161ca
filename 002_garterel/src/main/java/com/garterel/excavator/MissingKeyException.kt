/*
 * Reports a key missing from a JSON object; the path must be non-empty, e.g. ["a","b"] names
 * object /a and expected value /a/b.
 */
package com.garterel.excavator

class MissingKeyException(val path: List<String>)
  : JsonException(
  "Missing key ${jsonRepr(path.last())} in JSON object at JSON Pointer ${path.subList(fromIndex = 0, toIndex = path.lastIndex).toJsonPointer()}; full JSON Pointer to expected value is ${path.toJsonPointer()}"
)
