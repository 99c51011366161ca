package com.garterel.excavator

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlin.reflect.KClass

/**
 * JSON type name of each Kotlin type [dig] can return, as used in error messages.
 */
val JSON_TYPES: Map<KClass<*>, String> = mapOf(String::class to "string")

/**
 * The element at [path] below this object, following object keys.
 *
 * @param parentPath path of this object in its document, only used to name the full JSON Pointer
 * in errors.
 * @throws EmptyPathException for an empty [path]
 * @throws MissingKeyException when a key is absent or the value on the way is not an object
 */
fun JsonObject.digElement(path: List<String>, parentPath: List<String> = emptyList()): JsonElement {
    // Without this check an empty path would return this object itself.
    if (path.isEmpty()) throw EmptyPathException()
    var element: JsonElement = this
    // A non-object on the way also fails as a missing key. The error names the path up to the
    // failing key: parentPath [a] and path [b, c] failing at c give [a, b, c].
    path.forEachIndexed { index, key ->
        element = (element as? JsonObject)?.get(key) ?: throw MissingKeyException(parentPath + path.subList(0, index + 1))
    }
    return element
}

/**
 * Without this name the function clashes on the JVM with the extension above, which compiles to
 * the same static signature.
 */
@JvmName("digElementOf")
fun digElement(obj: JsonObject, path: List<String>, parentPath: List<String>): JsonElement = obj.digElement(path, parentPath)

/**
 * The value at [path] as a [T] (one of [JSON_TYPES]'s keys, String); only a JSON string is one.
 *
 * @throws UnexpectedTypeException when the value has another JSON type
 * @throws UnsupportedTypeException when [T] has no JSON type
 */
inline fun <reified T> JsonObject.dig(path: List<String>): T {
    // Checked before the lookup, so an unsupported T fails even when the path is absent.
    val expectedJsonType = JSON_TYPES[T::class] ?: throw UnsupportedTypeException(T::class.toString())
    val element = digElement(path)
    if (jsonType(element) != expectedJsonType) throw UnexpectedTypeException(element, expectedJsonType, path)
    // Reached only for a JSON string, and String is the only key of JSON_TYPES, so the cast holds.
    return element.asString as T
}

/**
 * [s] as a JSON string literal, e.g. "a\"b" in quotes.
 */
fun jsonRepr(s: String): String = JsonPrimitive(s).toString()

/**
 * "object", "array", "string", "number", "boolean" or "null".
 */
fun jsonType(e: JsonElement): String = when {
    e.isJsonObject -> "object"
    e.isJsonArray -> "array"
    e.isJsonNull -> "null"
    // Null is tested before this, since JsonNull is not a primitive and asJsonPrimitive would
    // throw on it.
    e.asJsonPrimitive.isString -> "string"
    e.asJsonPrimitive.isNumber -> "number"
    else -> "boolean"
}
