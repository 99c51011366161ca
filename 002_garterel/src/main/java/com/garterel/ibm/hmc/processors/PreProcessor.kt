/*
 * Derives the next HMC REST endpoints to request from responses that have already been fetched.
 * getChildEndpoints reads child links from a parent response, and getPreMetricsEndpoints turns
 * Power system XML responses into long-term monitor METRICS endpoints. getLongTermMetricsEndpoints
 * consumes those METRICS responses and yields VIOS, PHYP or SSP endpoints. Child and VIOS
 * endpoints are produced only for definitions present in resourceDefinitions.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.MissingKeyException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.ibm.hmc.XML_TEXT_CONTENT
import com.garterel.ibm.hmc.getHrefPathOnly
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedStoragePoolDefinition
import com.garterel.ibm.hmc.definitions.resources.VirtualIoServerDefinition
import com.garterel.ibm.hmc.extensions.digArrayFromObjectOrArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import mu.KLogger
import mu.KotlinLogging

private val logger: KLogger = KotlinLogging.logger {}

class PreProcessor(val resourceDefinitions:Collection<IBMHMCResourceDefinition>) {
    /**
     * Entries within one metrics category are ordered by the text of their updated element.
     */
    private val sortByJsonPath = listOf("updated", XML_TEXT_CONTENT)
    private val linkPath = listOf("link", "href")

    fun getChildEndpoints(resourceDefinition: IBMHMCResourceDefinition, response: JsonObject, parentEndpoint: Endpoint? = null): Map<IBMHMCResourceDefinition, List<Endpoint>> {
        logger.debug("Getting child endpoints for type ${resourceDefinition.type}")
        // A pair is skipped when the parent has no resourcePath or the child is not configured.
        // One pair is built per parent resource, and toMap keeps the last pair for a repeated key,
        // so with several parent resources each child maps to the last one's endpoints.
        return resourceDefinition.childXmlPaths.flatMap { (childDefinition,path) ->
            val resourcePath = resourceDefinition.resourcePath ?: return@flatMap listOf()
            if(!resourceDefinitions.contains(childDefinition)) return@flatMap listOf()


            // digArrayFromObjectOrArray handles a single object and an array alike at both levels;
            // each href goes through getHrefPathOnly before becoming an Endpoint tied to
            // parentEndpoint.
            digArrayFromObjectOrArray(response, resourcePath).map {
                val endpoints = digArrayFromObjectOrArray(it.asJsonObject, path).map {
                    val href = digElement(it.asJsonObject, listOf("href"), listOf()).asExpectedString(listOf("href")) // may fail if we can't find the href. haha.
                    Endpoint(getHrefPathOnly(href),childDefinition, parentEndpoint = parentEndpoint )
                }

                Pair<IBMHMCResourceDefinition, List<Endpoint>>(childDefinition, endpoints)
            }
        }.toMap()
    }

    /**
     * Only XML responses of the Power system definition qualify, and each entry under its
     * resourcePath yields one METRICS endpoint.
     */
    fun getPreMetricsEndpoints(endpoint: Endpoint): List<Endpoint> {
        if(endpoint.definition?.type != PowerSystemDefinition.definition.type) return listOf()
        if(endpoint.responseType != Endpoint.ResponseType.XML) return listOf()
        logger.debug("Gathering pre-metrics endpoints from endpoint ${endpoint.path}")
        val basePath = endpoint.definition.resourcePath ?: return listOf()
        try {
            return endpoint.jsonResult
                    ?.let { digArrayFromObjectOrArray(it,basePath) }
                    ?.map {
                        val idPath = listOf("id", XML_TEXT_CONTENT)
                        val id = digElement(it, idPath, listOf()).asExpectedString(idPath)
                        // An id text of abc gives
                        // /rest/api/pcm/ManagedSystem/abc/RawMetrics/LongTermMonitor.
                        Endpoint("/rest/api/pcm/ManagedSystem/{{ID}}/RawMetrics/LongTermMonitor".replace("{{ID}}", id),endpoint.definition,Endpoint.ResponseType.METRICS)
                    } ?: listOf()
        } catch (e: Exception) {
            // A missing or non-string id empties the whole result with a warning; any other
            // exception propagates.
            return when (e) {
                is UnexpectedTypeException ,is MissingKeyException -> {
                    logger.warn("Unable to get managed system ID to retrieve metrics: ${e.message}")
                    logger.debug(e){e}
                    listOf()
                }
                else -> throw e
            }
        }

    }

    fun getLongTermMetricsEndpoints(endpoint: Endpoint): List<Endpoint> {
        if(endpoint.responseType != Endpoint.ResponseType.METRICS) return listOf()
        val result = endpoint.jsonResult ?: return listOf()
        val entries = digArrayFromObjectOrArray(result, listOf("feed", "entry"))
        // An entry without a string category term throws here, and nothing in this method catches
        // it.
        val groupedEntries = entries.groupBy {
            val categoryPath = listOf("category", "term")
            digElement(it, categoryPath, listOf()).asExpectedString(categoryPath)
        }


        // Each category keeps the entry whose updated text sorts lowest as a string, so updated
        // values b and a select the a entry.
        return groupedEntries.map { (category,entries) ->
            category to entries.sortedBy {
                digElement(it, sortByJsonPath, listOf()).asExpectedString(sortByJsonPath)
            }.firstOrNull()
        }.mapNotNull { (category,jsonObject) ->
            val link = jsonObject?.let { digElement(it, linkPath, listOf()).asExpectedString(linkPath) } ?: return@mapNotNull null
            val path  = getHrefPathOnly(link)

            // vios is kept only when VirtualIoServerDefinition is configured, phyp maps to the
            // Power system and ssp to the storage pool definition, and other categories are
            // dropped by mapNotNull.
            when{
                category.startsWith("vios") -> {
                    logger.debug("Found category [ $category ] while gathering metric endpoints.")
                    if(resourceDefinitions.contains(VirtualIoServerDefinition.definition))
                        Endpoint(path,PowerSystemDefinition.definition,Endpoint.ResponseType.VIOS)
                    else null
                }
                category.startsWith("phyp") -> Endpoint(path,PowerSystemDefinition.definition,Endpoint.ResponseType.PHYP)
                category.startsWith("ssp") -> Endpoint(path,SharedStoragePoolDefinition.definition,Endpoint.ResponseType.SSP)
                else -> {logger.debug("Found unknown category [ $category ] while gathering metric endpoints. Skipping.");null}
            }
        }
    }

    // Reads a string primitive, reporting any other JSON value as an UnexpectedTypeException
    private fun JsonElement.asExpectedString(path: List<String>): String {
        if (isJsonPrimitive && asJsonPrimitive.isString) return asString
        // When String has no JSON_TYPES entry, UnsupportedTypeException is thrown instead.
        val expectedJsonType = JSON_TYPES[String::class] ?: throw UnsupportedTypeException(String::class.toString())
        throw UnexpectedTypeException(this, expectedJsonType, path)
    }

}
