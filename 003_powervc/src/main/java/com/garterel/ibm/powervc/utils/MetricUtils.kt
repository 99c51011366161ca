/*
 * Converts fields of a JSON node into metrics by following metric definitions. Metadata on each
 * definition steers the lookup: "meta_json_field" renames the JSON key (the metric type is the
 * default), "meta_nested_object_field" names a wrapper object of arrays, and "meta_multiplier"
 * scales numbers. The public functions find the raw text, and createMetric converts it by data
 * type, applying tag-driven string formatting. createMetric turns any conversion failure into a
 * logged null, so one bad field does not stop the rest.
 */
package com.garterel.ibm.powervc.utils

import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IMetric
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ArrayNode

object MetricUtils {

    /**
     * Builds one metric for each definition whose field is present and not JSON null; definitions
     * tagged "custom" are skipped, and failed conversions drop out, so the list can be shorter
     * than the definitions or empty.
     */
    fun getMetricsFromNode(node: JsonNode?, metricDefinitions: List<IMetricDefinition>): List<IMetric> {
        if(node == null || node.isNull) return emptyList()

        return metricDefinitions.mapNotNull { metricDefinition ->
            val jsonFieldName = getJsonFieldName(metricDefinition)

            if (node.has(jsonFieldName) && !isCustom(metricDefinition) && !node.get(jsonFieldName).isNull) {
                createMetric(node.get(jsonFieldName).asText(), metricDefinition)
            } else {
                null
            }
        }
    }

    /**
     * Collects the named field from every object in every array under the wrapper object and joins
     * the values with commas, giving "68.29,67.01,68.00" for the example below; the joined text
     * goes to toMetric as is, with no type conversion or multiplier.
     */
    @Throws(InvalidValueException::class)
    fun getListMetricFromObjectsWithArray(node: JsonNode?, metricDefinition: IMetricDefinition): IMetric? {
        //Example Json object looks like this:
        //   "absent_cpu_attributes": {
        //        "absent_cpu_attribute": [
        //            {"temperature": "68.29"},
        //            {"temperature": "67.01"},
        //            {"temperature": "68.00"}
        //        ]
        //    }

        val objectsName = getObjectsFieldName(metricDefinition) ?: return null //Name of the array object
        val fieldName = getJsonFieldName(metricDefinition)     //Name of field within each object

        val objects = node?.get(objectsName) ?: return null

        if (!objects.isObject) return null

        val metricValue = objects.fields().asSequence().flatMap { (_, jsonArrayNode) ->
            (jsonArrayNode as ArrayNode).asSequence().mapNotNull { jsonObject ->
                jsonObject.get(fieldName)?.asText()
            }
        }.joinToString(",")

        // Null also results when the wrapper has no array entries or no entry carries the field.
        return if (metricValue.isEmpty())  null else metricDefinition.toMetric(metricValue)
    }

    /**
     * Unlike getMetricsFromNode, this ignores the "custom" tag and does not skip JSON null, whose
     * Jackson asText() is "null" and still reaches createMetric.
     */
    fun getSingleMetric(node: JsonNode?, metricDefinition: IMetricDefinition): IMetric? {
        if (node == null) return null

        val jsonPropertyName = getJsonFieldName(metricDefinition)
        val nodeObject = node.get(jsonPropertyName)?.asText() ?: return null
        return createMetric(nodeObject, metricDefinition)
    }

    private fun getObjectsFieldName(metricDefinition: IMetricDefinition): String? {
        return metricDefinition.getMetadata("meta_nested_object_field")
    }

    private fun getJsonFieldName(metricDefinition: IMetricDefinition): String {
        return metricDefinition.getMetadata("meta_json_field") ?: metricDefinition.type
    }

    private fun getMultiplier(metricDefinition: IMetricDefinition): Double {
        // A missing multiplier means 1.0; a non-numeric one throws NumberFormatException inside
        // createMetric's try, so that metric becomes null.
        return metricDefinition.getMetadata("meta_multiplier")?.toDouble() ?: 1.0
    }

    private fun isCustom(metricDefinition: IMetricDefinition): Boolean {
        return metricDefinition.hasTag("custom")
    }


    /**
     * COUNTER always uses a multiplier of 1.0, STRING gives null for blank text, and other types
     * pass the text through unchanged.
     */
    private fun createMetric(jsonValue: String, metricDefinition: IMetricDefinition): IMetric? {
        try {
            return when (metricDefinition.dataType) {
                ExUnoDataType.BOOLEAN -> metricDefinition.toMetric(convertToBool(jsonValue))
                ExUnoDataType.FLOAT -> metricDefinition.toMetric(convertToFloat(jsonValue, getMultiplier(metricDefinition)))
                ExUnoDataType.INTEGER -> metricDefinition.toMetric(convertToInt(jsonValue, getMultiplier(metricDefinition)))
                ExUnoDataType.COUNTER -> metricDefinition.toMetric(convertToInt(jsonValue, 1.0))
                ExUnoDataType.STRING -> metricDefinition.toMetric(stringValue(jsonValue, metricDefinition) ?: return null)
                else -> metricDefinition.toMetric(jsonValue)
            }
        } catch (ex : Throwable) {
            ExUnoLogger.error("Could not create metric ${metricDefinition.type}", ex)
            return null
        }
    }


    @Throws(InvalidValueException::class)
    private fun convertToBool(value: String): Boolean {
        val booleanString = value.toLowerCase()
        // Accepts true/yes/false/no in any case, so "YES" gives true; anything else, such as "1",
        // throws.
        return when (booleanString) {
            "true", "yes" -> true
            "false", "no" -> false
            else -> throw InvalidValueException("Invalid boolean enum $booleanString for boolean.")
        }
    }

    @Throws(InvalidValueException::class)
    private fun convertToFloat(value: String, multiplier: Double): Double {
        return try {
            val doubleVal = value.toDouble()
            // For example "1.5" with multiplier 1024 gives 1536.0.
            return doubleVal * multiplier
        } catch (e: NumberFormatException) {
            throw InvalidValueException(e)
        }
    }

    @Throws(InvalidValueException::class)
    private fun convertToInt(value: String, multiplier: Double): Long {
        return try {
            // Decimal text such as "7.0" fails toLong and is rethrown as InvalidValueException.
            val intVal = value.toLong()
            // The multiplier is cut to an integer with toInt before it scales the value, e.g. "7"
            // with 2.0 gives 14.
            return intVal * multiplier.toInt()
        } catch (e: NumberFormatException) {
            throw InvalidValueException(e)
        }
    }

    private fun stringValue(jsonValue: String, metricDefinition: IMetricDefinition): String? {
        if (jsonValue.isBlank()) return null

        var formattedValue = jsonValue

        // For example "revert_resize-pending" becomes "revert resize pending".
        if (metricDefinition.hasTag("replace_dash_and_underscore_with_space")) {
            formattedValue = formattedValue.replace("_", " ").replace("-", " ")
        }

        if (metricDefinition.hasTag("capitalize")) {
            // Each space-separated word is lower-cased and then its first letter upper-cased, so
            // "REVERT resize" becomes "Revert Resize"; runs of spaces give empty words that are
            // kept as they are.
            formattedValue = formattedValue.split(" ").joinToString(" ") { word ->
                word.toLowerCase().capitalize()
            }
        }

        return formattedValue
    }


}
