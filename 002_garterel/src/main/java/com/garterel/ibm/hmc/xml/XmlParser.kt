package com.garterel.ibm.hmc.xml

import com.garterel.ibm.hmc.XML_TEXT_CONTENT
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.io.StringReader
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.AttributesImpl
import org.xml.sax.helpers.DefaultHandler

/**
 * This class is responsible for converting XML to JsonObject
 */
class XmlParser {
    companion object {

        /**
         * This function will parse the XML into a JsonObject
         * @param xml The XML expressed as a String
         * @return The JsonObject built from the XML
         */
        fun parse(xml: String) : JsonObject {
            val factory = SAXParserFactory.newInstance()
            //Never resolve external entities or DTDs from the parsed document
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            val parser  = factory.newSAXParser()
            // The text is read as characters, so an encoding declaration in the XML is not applied
            // to it.
            val xmlInputStream = InputSource(StringReader(xml))

            // An empty object is returned if parsing throws before endDocument runs the callback.
            var jsonRoot = JsonObject()
            val handler = ParseHandler({
                jsonRoot = it
            })
            parser.parse(xmlInputStream, handler)

            return jsonRoot
        }
    }

    data class Node(val tagName: String?, val attributes: Attributes?) {
        val children: MutableList<Node> = mutableListOf()
        var content: String? = null
        var parent: Node? = null

        fun addChild(child: Node) {
            this.children.add(child)
            child.parent = this
        }

        fun parent() : Node? {
            return this.parent
        }

        //MARK: - JSON Conversion Functions

        private fun valueAsAny(value: String?): Any? {
            return if (value != null) {
                if (value.equals("true")) {
                    true
                } else if (value.equals("false")) {
                    false
                } else {
                    // A value like "007" parses to 7 but 7 does not print as "007", so the leading
                    // zeros are kept by returning the text.
                    val intValue = value.toLongOrNull()
                    if (intValue != null) {
                        //We have an integer! Now we want to double-check that the text is exactly the integer's own form
                        if (intValue.toString() == value) {
                            //Great, we are sure that it IS an integer
                            intValue
                        } else {
                            //We haven't matched, so treat as a string
                            value
                        }

                    } else {
                        // Any text with an uppercase E stays a String, so "1E5" stays text while
                        // "1.5" becomes a Double.
                        if (value.contains("E")) {
                            //We are probably a Double that is formatted in exponent form. Leave as a String
                            value
                        } else {
                            val double: Double? = value.toDoubleOrNull()
                            double ?: value
                        }
                    }
                }

            } else {
                null
            }
        }

        private fun primitiveForValue(value: String?) : JsonElement {
            if (value == null) {
                // Null text and unrecognised values both map to an empty JsonObject, not JsonNull.
                return JsonObject()
            } else {
                return when (val contentObject = this.valueAsAny(value)) {
                    is String -> JsonPrimitive(contentObject)
                    is Long -> JsonPrimitive(contentObject)
                    is Boolean -> JsonPrimitive(contentObject)
                    is Double -> JsonPrimitive(contentObject)
                    else -> JsonObject()
                }
            }
        }

        fun toJsonElement() : JsonElement {
            val jsonObject = JsonObject()

            //We need to make sure that children are added to the jsonObject by tag type
            val childrenByType = this.children.groupBy { it.tagName }
            childrenByType.forEach { (name, children) ->
                if (children.drop(1).any()) {
                    val jsonArray = JsonArray()
                    //There is more than one child of this type!
                    children.forEach { childNode ->
                        jsonArray.add(childNode.toJsonElement())
                    }
                    jsonObject.add(name, jsonArray)
                } else {
                    val childNode = children.first()
                    jsonObject.add(name, childNode.toJsonElement())
                }
            }

            //Now add any of the attributes
            this.attributes?.let { attributes ->
                for (i in 0 until attributes.length) {
                    // An attribute with the same name as a child tag overwrites that child in the
                    // JsonObject, since add replaces an existing key.
                    jsonObject.add(attributes.getQName(i), primitiveForValue(attributes.getValue(i)))
                }
            }

            val target = this.content
            // Text is dropped when the element has children, so mixed content keeps only its child
            // elements.
            if (target != null && this.children.isEmpty()) {
                jsonObject.add(XML_TEXT_CONTENT, primitiveForValue(target))
            }

            return jsonObject
        }
    }

    data class ParseHandler(val callback : (responseData : JsonObject) -> Unit) : DefaultHandler() {
        /**
         * The empty-named root holds the document element as its only child, so the result is
         * keyed by the top tag name.
         */
        val rootNode = Node("", null)
        var currNode = rootNode

        override fun endDocument() {
            // The root always converts to a JsonObject, so this cast cannot fail.
            callback(rootNode.toJsonElement() as JsonObject)
        }

        override fun startDocument() {
        }

        override fun characters(ch: CharArray?, start: Int, length: Int) {
           if (length > 0) {
               // SAX may split one text node across several characters() calls; the chunks are
               // joined, and the text is trimmed when its element ends.
               val target = ch?.sliceArray(IntRange(start, start + length-1))?.joinToString("")
               if (!target.isNullOrEmpty()) {
                   currNode.content = (currNode.content ?: "") + target
               }
           }
        }

        override fun startElement(
            uri: String?,
            localName: String?,
            qName: String?,
            attributes: Attributes?
        ) {
            //We must rebuild the attributes here, as the parsing lib will re-use the same pointer to this object and simply modify its' contents for every startElement
            val localAttributes = AttributesImpl(attributes)

            val newNode = Node(qName, localAttributes)
            currNode.addChild(newNode)
            currNode = newNode
        }

        override fun endElement(uri: String?, localName: String?, qName: String?) {
            // Blank text, such as the whitespace between child elements, leaves no content.
            this.currNode.content = this.currNode.content?.trim()?.takeIf { it.isNotEmpty() }
            // The root node has no parent, so an unmatched end tag falls back to the root instead
            // of leaving currNode null.
            this.currNode = this.currNode.parent() ?: rootNode
        }
    }
}
