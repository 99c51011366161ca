/*
 * Checks the dig extension on a Gson JsonObject: it follows a list of keys to a typed value, and
 * when it fails it reports where it stopped as a JSON Pointer.
 */
package vertxuno

import com.garterel.excavator.MissingKeyException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.dig
import com.google.gson.JsonParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ExcavatorTest {
    private val json = JsonParser.parseString("""{"systemUtil": {"utilInfo": {"mtms": "8286-42A*21ABCDE", "a/b": 7}}}""").asJsonObject

    @Test
    fun `dig finds the value, and a missing key or wrong type names the JSON pointer`() {
        assertEquals("8286-42A*21ABCDE", json.dig<String>(listOf("systemUtil", "utilInfo", "mtms")))

        val missing = assertThrows<MissingKeyException> { json.dig<String>(listOf("systemUtil", "utilSample", "timeStamp")) }
        // path ends at the first key that is missing, not at the end of the requested path.
        assertEquals(listOf("systemUtil", "utilSample"), missing.path)
        // The message holds both the last pointer that was found and the one that is missing.
        assertTrue("JSON Pointer /systemUtil;" in missing.message!!, missing.message)
        assertTrue("/systemUtil/utilSample" in missing.message!!, missing.message)

        val wrongType = assertThrows<UnexpectedTypeException> { json.dig<String>(listOf("systemUtil", "utilInfo", "a/b")) }
        // The "/" inside the key "a/b" appears as "~1", the JSON Pointer escape (RFC 6901).
        assertTrue(wrongType.message!!.endsWith("type number for JSON value 7 at JSON Pointer /systemUtil/utilInfo/a~1b; expected string"), wrongType.message)
    }
}
