package com.garterel.ibm.hmc.extensions

import com.garterel.excavator.MissingKeyException
import com.garterel.excavator.digElement
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import mu.KotlinLogging

private val logger = KotlinLogging.logger {  }
/**
 * Takes a [JsonObject] and digs out the element denoted by the path [path] and returns or wraps it
 * as a [List]. If the element found is an object it will be wrapped into a list, if the
 * element found is an array its elements will be returned as a list of objects. If there is no element found at the given path
 * an empty list will be returned. If any other element type is found at that path an empty list will be returned.
 *
 * If [path] is empty the [JsonObject] itself will be wrapped into a list and returned.
 *
 * @param path The path to follow from this [JsonObject].
 */
fun JsonObject.digArrayFromObjectOrArray(path: List<String>): List<JsonObject>{

    //No Path, use self
    if(path.isEmpty()){
        // An empty path returns this object itself, not a copy.
        return listOf(this)
    }

    try{
        // digElement throws MissingKeyException for an absent path rather than returning null,
        // which is why the lookup sits in a try.
        val dug = this.digElement(path)
        return when {
            dug.isJsonObject -> listOf(dug.asJsonObject)
            // Each array element is cast with asJsonObject, so an array holding a primitive, null
            // or nested array throws instead of being skipped, and that exception is rethrown
            // below.
            dug.isJsonArray -> dug.asJsonArray.map { it.asJsonObject }
            else -> listOf()
        }
    }
    catch (e: Exception){
        // Only a missing key becomes an empty list; any other failure, such as a bad cast inside
        // the array, still reaches the caller.
        when(e){
            is MissingKeyException -> {
                logger.debug("Could not find path $path for json object $this")
                return listOf()
            }
            else -> throw e
        }
    }
}

@JvmName("digArrayFromObjectOrArrayOf")
fun digArrayFromObjectOrArray(jsonObject: JsonObject, path: List<String>): List<JsonObject> =
    jsonObject.digArrayFromObjectOrArray(path)

/**
 * Utility method to turn a Vertx [HttpResponse] into a [JsonObject]
 */
fun HttpResponse<Buffer>.toGsonObject(): JsonObject = JsonParser().parse(bodyAsString()).asJsonObject
