/*
 * Collects resources from an HMC by crawling its REST API level by level. The crawl starts from
 * the management console endpoint, and from the SSP preferences endpoint when shared storage pools
 * are selected. After each batch of responses it derives child endpoints and requests them,
 * stopping when a batch yields none. The accumulated results then pass through ResourceProcessor,
 * ResourceConverter and RelationshipProcessor to build an ExUnoCollectionResult.
 * MetricEventProcessor adds events to that result, and shared processor pools with zero maximum
 * processor units are then removed. chainRequests and chainRequestsQueue call each other, and each
 * level appends its results after those of earlier levels.
 */
package com.garterel.ibm.hmc

import com.garterel.excavator.JSON_TYPES
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.digElement
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.client.IBMHMCClient
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedProcessorPoolDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedStoragePoolDefinition
import com.garterel.ibm.hmc.definitions.resources.NetworkAdapterDefinition
import com.garterel.ibm.hmc.definitions.resources.StorageAdapterDefinition
import com.garterel.ibm.hmc.extensions.digArrayFromObjectOrArray
import io.vertx.core.Future
import com.garterel.ibm.hmc.processors.MetricEventProcessor
import com.garterel.ibm.hmc.processors.PreProcessor
import com.garterel.ibm.hmc.processors.RelationshipProcessor
import com.garterel.ibm.hmc.processors.ResourceConverter
import com.garterel.ibm.hmc.processors.ResourceProcessor
import com.google.gson.JsonObject
import com.vmware.kotluno.Timer
import kotlin.Result
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/**
 * Digs the element at [path] and returns it as a string, throwing [UnexpectedTypeException]
 * when the element is not a JSON string.
 */
private fun JsonObject.digString(path: List<String>): String {
    // The mapping for String is checked before any digging, so a missing mapping fails the same
    // way whatever the JSON holds.
    if (!JSON_TYPES.containsKey(String::class)) {
        throw UnsupportedTypeException(String::class.toString())
    }
    val element = digElement(path, emptyList())
    // Gson throws IllegalStateException when the element is not a primitive. Mapping that to null
    // lets objects, arrays and JSON null fail below with UnexpectedTypeException, just as numbers
    // and booleans do.
    val primitive = try {
        element.asJsonPrimitive
    } catch (e: IllegalStateException) {
        null
    }
    if (primitive == null || !primitive.isString) {
        val expectedType = JSON_TYPES[String::class] ?: throw UnsupportedTypeException(String::class.toString())
        throw UnexpectedTypeException(element, expectedType, path)
    }
    return primitive.asString
}

class IBMHMCCollector {

    companion object {
        fun collect(connectionInfo: ConnectionInfo) : ICollectionResult {
            // A single timer records the duration of each processing stage measured below.
            val timer = Timer("collect")
            val resourceDefinitions = IBMHMCCollectionResultDefinition.resourcesToCollect(connectionInfo)

            return IBMHMCClient(connectionInfo).runClient { client ->
                val preProcessor = PreProcessor(resourceDefinitions)
                // listOfNotNull drops the SSP preferences endpoint when shared storage pools are
                // not among the definitions. In that case only the console endpoint starts the
                // crawl.
                val endpoints : List<Endpoint> = listOfNotNull(
                    Endpoint("/rest/api/uom/ManagementConsole"),
                    if (resourceDefinitions.contains(SharedStoragePoolDefinition.definition)) { Endpoint("/rest/api/pcm/preferences/SSP") } else { null }
                )
                // The first batch is chained so that every deeper level of child endpoints is
                // requested before runClient returns.
                chainRequests(client.sendGetRequests(endpoints), client, preProcessor)
            }
                .let {
                    // The same processor instance is later handed to RelationshipProcessor, so
                    // relationships are built with the processor that produced the resources.
                    val resourceProcessor = ResourceProcessor(resourceDefinitions)
                    val resources = timer.measure("Processing Resources") {
                        resourceProcessor.processResources(it)
                    }
                    timer.measure("Adding calculated Metrics") {
                        resourceProcessor.addCalculatedMetricsToResources(resources)
                    }
                    // Storage adapters are converted first, and that output is the input for the
                    // network adapter conversion.
                    val convertedResources = timer.measure("converting resources") {
                        resources
                            .let {
                                ResourceConverter.convertToDefinition(
                                    it,
                                    StorageAdapterDefinition.definition
                                )
                            }
                            .let {
                                ResourceConverter.convertToDefinition(
                                    it,
                                    NetworkAdapterDefinition.definition
                                )
                            }
                    }
                    val relationships = timer.measure("Creating Relationships") {
                        RelationshipProcessor.processRelationships(convertedResources, resourceProcessor)
                    }
                    ExUnoCollectionResult(convertedResources, relationships)
                }
                .let {
                    val metricEventProcessor = MetricEventProcessor(connectionInfo)
                    // The value returned by addEventsToResources is what
                    // filterSharedProcessorPools receives.
                    metricEventProcessor.addEventsToResources(it)
                }
                .let { filterSharedProcessorPools(it) }
        }

        /**
         * Removes Shared Processor Pools whose Maximum Processor Units is 0.
         */
        private fun filterSharedProcessorPools(collectionResult: ExUnoCollectionResult) : ExUnoCollectionResult {
            val type = SharedProcessorPoolDefinition.definition.type
            // Only pools whose maximum_processor_units metric value equals 0L are selected. Pools
            // with any other value are kept.
            val resourcesToRemove = collectionResult.getResourcesOfType(type)
                .filter { res ->
                    res.getMetricNumberValue(
                        SharedProcessorPoolDefinition.definition.getMetricDefinition("maximum_processor_units").type) == 0L
                }
            // Removal runs over the separate list built by filter, so the collection result is not
            // changed while the filter iterates over it.
            resourcesToRemove.forEach { collectionResult.removeResource(it.uniqueId) }
            return collectionResult
        }

        fun chainRequests(
            collectedFuture: Future<List<Result<Endpoint>>>,
            client: IBMHMCClient,
            preProcessor: PreProcessor
        ) : Future<List<Result<Endpoint>>> {
            // compose runs the next level only when the previous batch succeeds. A failed batch
            // future passes its failure straight through.
            return collectedFuture.compose { currentResults -> chainRequestsQueue(preProcessor, client, currentResults) }
        }

        private fun chainRequestsQueue(
            preProcessor: PreProcessor,
            client: IBMHMCClient,
            currentResults: List<Result<Endpoint>>
        ): Future<List<Result<Endpoint>>> {
            // Child endpoints are derived only from successful results.
            val endpoints = getChildEndpoints(currentResults, preProcessor)
            logger.debug { "Queueing endpoints: ${endpoints.map { it.path }}" }

            // An empty set of children ends the recursion and returns every result gathered so
            // far.
            return if (endpoints.isEmpty()) {
                Future.succeededFuture(currentResults)
            } else {
                // Deeper results are appended after currentResults, so the final list is ordered
                // by depth: console, then managed systems, then their children.
                chainRequests(client.sendGetRequests(endpoints), client, preProcessor)
                    .map { given ->
                        currentResults + given
                    }
            }
        }

        private fun getChildEndpoints(
            currentResults: List<Result<Endpoint>>,
            preProcessor: PreProcessor
        ): List<Endpoint> {
            // Failed requests are dropped here and contribute no child endpoints.
            return currentResults
                .mapNotNull { it.getOrNull() }
                .flatMap { endpoint ->
                    when {
                        endpoint.path == "/rest/api/uom/ManagementConsole" -> getManagedSystemEndpoints(endpoint)
                        endpoint.path == "/rest/api/pcm/preferences/SSP" -> getSspMetricsEndpoints(endpoint)
                        else -> {
                            // A response with no JSON or no definition yields no children, which
                            // ends that branch of the crawl.
                            val json = endpoint.jsonResult ?: return@flatMap emptyList()
                            val definition = endpoint.definition ?: return@flatMap emptyList()
                            logger.debug { "Getting child endpoints for resource type ${definition.type}" }
                            // Child endpoints come only from XML responses. METRICS responses,
                            // such as SSP raw metrics, get no children here.
                            val children = if (endpoint.responseType == Endpoint.ResponseType.XML) preProcessor.getChildEndpoints(
                                definition,
                                json,
                                endpoint
                            ) else emptyMap()

                            val preMetricsEndpoints = preProcessor.getPreMetricsEndpoints(endpoint)

                            logger.debug { "Getting long term metrics endpoints for resource type ${definition.type}" }
                            // Long-term metrics endpoints are requested only for power systems and
                            // shared storage pools.
                            val metricEndpoints = if (definition.type != PowerSystemDefinition.definition.type &&
                                definition.type != SharedStoragePoolDefinition.definition.type
                            )
                                emptyList()
                            else preProcessor.getLongTermMetricsEndpoints(endpoint)

                            // The per-type child lists are flattened and combined with the
                            // pre-metrics and long-term metrics endpoints into one batch.
                            children.flatMap { it.value } + preMetricsEndpoints + metricEndpoints
                        }
                    }
            }
        }

        private fun getManagedSystemEndpoints(endpoint: Endpoint) : List<Endpoint> {
            val jsonResult = endpoint.jsonResult ?: return emptyList()
            // The managed system links are collected from every feed entry's ManagedSystems
            // element.
            val managedSystemLinks = jsonResult
                .digArrayFromObjectOrArray(listOf("feed", "entry"))
                .flatMap {
                    it.digArrayFromObjectOrArray(listOf("content", "ManagementConsole:ManagementConsole",
                        "ManagedSystems", "link"))
                }

            return managedSystemLinks
                .map { link ->
                    val href = link
                        .digString(listOf("href"))
                    Endpoint(getHrefPathOnly(href), PowerSystemDefinition.definition, Endpoint.ResponseType.XML)
            }
        }

        private fun getSspMetricsEndpoints(endpoint: Endpoint) : List<Endpoint> {
            val jsonResult = endpoint.jsonResult ?: return emptyList()

            val sspArray = jsonResult.digArrayFromObjectOrArray(listOf("feed", "entry"))
            // Entries without a readable SSPUuId string are logged and skipped, so one bad entry
            // does not stop the others.
            val sspUuids = sspArray
                .mapNotNull {
                    try {
                        it.digString(listOf("content", "ManagementConsolePCMSSPPreference:ManagementConsolePCMSSPPreference",
                            "ManagementConsoleSSPPreference", "SSPUuId", XML_TEXT_CONTENT))
                    }
                    catch (e : Exception) {
                        logger.debug(e) { e }
                        null
                    }
                }

            return sspUuids.map {
                // The UUID is put into the path template. For example, UUID u1 gives
                // /rest/api/pcm/SharedStoragePool/u1/RawMetrics.
                Endpoint("/rest/api/pcm/SharedStoragePool/{{ID}}/RawMetrics".replace("{{ID}}", it),
                    SharedStoragePoolDefinition.definition, Endpoint.ResponseType.METRICS)
            }
        }

    }

}
