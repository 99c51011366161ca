/*
 * Turns fetched endpoint responses into finished resources. processResources sends each endpoint
 * to XML or JSON parsing according to its response type. JSON parsing walks down child definitions
 * recursively, producing TempResources. Custom-value metrics are then attached to those
 * TempResources in place. Finally, resources of the same type whose merge keys match are combined
 * into IBMHMCResources. addCalculatedMetricsToResources is a separate public step for finished
 * resources: it adds sum and difference metrics first, then percent metrics built from them. The
 * only shared state is the definition collection and a type lookup derived from it once.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.excavator.MissingKeyException
import com.garterel.excavator.UnexpectedTypeException
import com.garterel.excavator.UnsupportedTypeException
import com.garterel.excavator.dig
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoDataType
import com.garterel.exuno.common.ExUnoDate
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.definitions.resources.IBMHMCMetricDefinition
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResource
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.definitions.resources.SharedStoragePoolDefinition
import com.garterel.ibm.hmc.definitions.resources.TempResource
import com.garterel.ibm.hmc.definitions.resources.VirtualIoServerDefinition
import com.garterel.ibm.hmc.definitions.resources.powerSystemKey
import com.garterel.ibm.hmc.extensions.digArrayFromObjectOrArray
import com.google.gson.JsonObject
import java.util.Date
import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

class ResourceProcessor(val resourcesToCollect: Collection<IBMHMCResourceDefinition>) {

    /**
     * Lookup used only by addCalculatedMetricsToResources. If two definitions share a type,
     * associateBy keeps the last one.
     */
    private val definitionsByType = resourcesToCollect.associateBy { it.type }

    fun processResources(endpoints: Collection<Endpoint>): Collection<IBMHMCResource> {

        // Endpoints with a response type other than XML, VIOS, PHYP or SSP contribute no
        // resources.
        val resources = endpoints.flatMap { endpoint ->
            when (endpoint.responseType) {
                Endpoint.ResponseType.XML -> getResourcesFromXml(endpoint)
                Endpoint.ResponseType.VIOS -> getResourcesFromJson(endpoint, VirtualIoServerDefinition.definition)
                Endpoint.ResponseType.PHYP -> getResourcesFromJson(endpoint, PowerSystemDefinition.definition)
                Endpoint.ResponseType.SSP -> getResourcesFromJson(endpoint, SharedStoragePoolDefinition.definition)
                else -> listOf()
            }
        }

        // The returned collection is ignored. Metrics are added through addMetric on the
        // TempResource objects themselves, so the same list handed to mergeResources already
        // carries them.
        addCustomValueMetrics(resources)

        return mergeResources(resources)
    }

    private fun addCustomValueMetrics(resources: Collection<TempResource>): Collection<TempResource> {
        // Grouping relies on definition equality. Resources whose definition has no custom-value
        // metrics are never visited below.
        val resourcesByDefinition = resources.groupBy { it.definition }
        resourcesToCollect.filter { it.myMetricDefinitions.any { metric -> metric.customValue != null } }.forEach { resourceDefinition ->
            val customValueMetricDefinitions =
                resourceDefinition.myMetricDefinitions.filter { it.customValue != null }
            // A metric is added only when createCustomValue yields a value for this resource and
            // that value converts to a metric. Otherwise it is silently skipped.
            resourcesByDefinition[resourceDefinition]?.forEach { resource ->
                customValueMetricDefinitions.forEach { customValueMetric ->
                    customValueMetric.createCustomValue(resource)?.let { value ->
                        customValueMetric.toMetric(value)
                    }?.also { createdCustomValue ->
                        resource.addMetric(createdCustomValue)
                    }
                }
            }
        }
        return resources
    }

    private fun getResourcesFromJson(endpoint: Endpoint, rootDefinition: IBMHMCResourceDefinition): Collection<TempResource> {

        // A response with no JSON body yields no resources rather than an error.
        val jsonResult = endpoint.jsonResult ?: return listOf()

        val basePath = rootDefinition.metricEndpoint?.resourcePathRelativeToParent ?: listOf()

        // Read once per response. Every resource built from this response, at any depth, is tied
        // to this managed system through the value.
        val managedSystemMtms = jsonResult.dig<String>(listOf("systemUtil", "utilInfo", "mtms"))


        logger.debug("Creating resources from phyp endpoint for resource " + rootDefinition.type)


        // The sample time stamp is applied to every metric read from this JSON response, including
        // those of child resources.
        val timestamp = ExUnoDate.toDate(jsonResult.dig<String>(listOf("systemUtil", "utilSample", "timeStamp")))
        val subResult = digArrayFromObjectOrArray(jsonResult, basePath)

        // Only for shared storage pools: each node listed under nodeUtil of any pool entry becomes
        // one set of keys under the VIOS type. Each set pairs the power-system key with the node's
        // mtms and "id" with the node's id. The same map goes on every pool resource from this
        // response. For example, two pool entries with one node each give a set holding two key
        // sets.
        val parentIds =
                if (rootDefinition == SharedStoragePoolDefinition.definition) {
                    val type = VirtualIoServerDefinition.definition.type
                    mapOf(type to
                            subResult.flatMap {
                                digArrayFromObjectOrArray(it, listOf("nodeUtil"))
                                        .map{
                                            setOf(TempResource.MergeKey(powerSystemKey.type, it.dig<String>(listOf("mtms")), type),
                                                    TempResource.MergeKey("id", it.dig<String>(listOf("id")), type))
                                        }
                            }.toSet())

                } else {
                    mapOf()
                }

        val endpointType = endpoint.responseType
        // Each entry at the base path produces its root resource, followed by all of its
        // descendants.
        return subResult.flatMap { result ->
            val metrics = rootDefinition.myMetricDefinitions.mapNotNull {
                // Each metric definition carries a separate response path per endpoint kind.
                // Metrics without a path for this kind, or that createMetric cannot read, are left
                // out.
                val path = when(endpointType) {
                    Endpoint.ResponseType.VIOS -> it.viosMetricResponsePath
                    Endpoint.ResponseType.PHYP -> it.phypMetricResponsePath
                    Endpoint.ResponseType.SSP -> it.sspMetricResponsePath
                    else -> null
                }

                path?.let { additionalPath ->  createMetric(it, result, additionalPath)?.withTimestamp(timestamp) }
            }

            // Only power-system resources get the "mtms" metric. first throws if the definition
            // has no metric of that type.
            val mtmsMetrics = if (rootDefinition.type == PowerSystemDefinition.definition.type) {
                val mtmsDefinition = rootDefinition.myMetricDefinitions.first{it.type == "mtms"}
                listOf(mtmsDefinition.toMetric(managedSystemMtms))
            } else {
                listOf()
            }

            // Roots other than power systems and pools get the power-system key, which ties them
            // to their managed system. Pools are tied to their parents through parentIds instead.
            val managedSystemMtmsMetric = if(rootDefinition != PowerSystemDefinition.definition &&
                    rootDefinition != SharedStoragePoolDefinition.definition) {
                listOf(powerSystemKey.toMetric(managedSystemMtms))
            } else {
                listOf()
            }

            val resourceMetrics = metrics + mtmsMetrics + managedSystemMtmsMetric

            val resource = rootDefinition.toTempResource(metrics = resourceMetrics.toMutableList(), parentIdsByType = parentIds)

            // Descendants are read from this entry's own JSON, so they belong to this root only.
            val childResources = getChildResourcesFromJson(rootDefinition, resource, result, timestamp, endpointType, managedSystemMtms)

            listOf(resource) + childResources
        }
    }

    /**
     * Builds resources for every collected child definition of parentDefinition found under
     * parentResult, recursing through deeper levels. Each child points back to its direct parent
     * through that parent's merge keys.
     */
    private fun getChildResourcesFromJson(parentDefinition: IBMHMCResourceDefinition,
            parentResource: TempResource,
            parentResult: JsonObject,
            timestamp: Date,
            endpointType: Endpoint.ResponseType,
            managedSystemMtms: String): Collection<TempResource> {

        // A definition with no child definitions ends this branch of the recursion.
        val childDefinitions = parentDefinition.metricEndpoint?.childDefinitions ?: return emptyList()
        // Children record their parent as the parent's merge-key set under the parent's type.
        // mergeResources and later consumers use this to link them.
        val parentIdsByType = mapOf(parentResource.definition.type to setOf(parentResource.mergeMetrics))

        return childDefinitions.flatMap { it ->

            if (it !in resourcesToCollect) {
                // A child type that was not requested is skipped together with its whole subtree,
                // even if deeper types were requested.
                return@flatMap emptyList<TempResource>()
            }

            // A child definition without a relative path cannot be located in the JSON, so it
            // yields nothing.
            val resourcePath = it.metricEndpoint?.resourcePathRelativeToParent ?: return@flatMap emptyList<TempResource>()

            val childResult = digArrayFromObjectOrArray(parentResult, resourcePath)

            logger.trace("Parsing result for child type ${it.type} with result $childResult")

            childResult.flatMap { result ->
                val metrics = it.myMetricDefinitions.mapNotNull {
                    val metricPath = when(endpointType) {
                        Endpoint.ResponseType.VIOS -> it.viosMetricResponsePath
                        Endpoint.ResponseType.PHYP -> it.phypMetricResponsePath
                        Endpoint.ResponseType.SSP -> it.sspMetricResponsePath
                        else -> null
                    }

                    metricPath?.let { path ->  createMetric(it, result, path)?.withTimestamp(timestamp) }
                }


                // Every child gets the power-system key, whatever its type, unlike the root where
                // power systems and pools are excluded.
                val managedSystemMtmsMetric = powerSystemKey.toMetric(managedSystemMtms)
                val resource = it.toTempResource(metrics = (metrics + managedSystemMtmsMetric).toMutableList(), parentIdsByType = parentIdsByType)

                // Recursion depth follows the definition tree. Each level passes its own resource
                // as the parent of the next.
                val childResources = getChildResourcesFromJson(it, resource, result, timestamp, endpointType, managedSystemMtms)

                listOf(resource) + childResources
            }
        }
    }

    /**
     * Combines resources of the same type that describe the same object, such as one from an XML
     * endpoint carrying hrefs and one from a JSON endpoint carrying utilization metrics. Each
     * resource is compared with every resource of its type, itself included, so the cost is
     * quadratic per type. Each match produces its own merged copy. The final distinctBy on
     * uniqueId keeps only the first of those that end up with the same id.
     */
    private fun mergeResources(resources: Collection<TempResource>): List<IBMHMCResource> {
        val groupedResources = resources.groupBy { it.definition.type }

        return groupedResources.flatMap { (_, resourcesOfType) ->
            resourcesOfType.mapNotNull { resource ->
                var hrefs = resource.hrefs
                var childHrefsByType = resource.childHrefsByType
                var parentHrefsByType = resource.parentHrefsByType
                var metrics = resource.metrics
                var parentIdsByType = resource.parentIdsByType

                // Matches are visited in list order. For hrefs and the two href maps, the
                // resource's own value wins when non-empty; otherwise the first non-empty value
                // from a match is used.
                groupedResources[resource.definition.type]?.forEach { compared ->
                    if (isMatch(resource.mergeMetrics , compared.mergeMetrics)) {
                        hrefs = if(hrefs.isEmpty()) compared.hrefs else hrefs
                        childHrefsByType = if(childHrefsByType.isEmpty()) compared.childHrefsByType else childHrefsByType
                        parentHrefsByType = if(parentHrefsByType.isEmpty()) compared.parentHrefsByType else parentHrefsByType
                        // Parent links are unioned across all matches instead of picking one.
                        parentIdsByType = mergeParentIds(parentIdsByType, compared.parentIdsByType)
                        metrics = (metrics + compared.metrics).toMutableList()
                    }
                }

                // distinctBy keeps the first metric of each type, so the resource's own metrics
                // win over those of matches, and earlier matches win over later ones.
                val mergedMetrics = metrics.distinctBy { it.type }
                // A resource whose definition reports a missing key is logged and dropped rather
                // than failing the whole merge.
                try {
                    resource.definition.toResource(metrics = mergedMetrics, hrefs = hrefs, childHrefsByType = childHrefsByType, parentHrefsByType = parentHrefsByType, parentIdsByType = parentIdsByType, mergeMetrics = resource.mergeMetrics)
                } catch (keyException: KeyNotSpecifiedException) {
                    logger.debug("Missing key for resource type ${resource.definition.type} from metrics ${metrics.joinToString(", ") { it.type }}")
                    null
                }
            }
        }.distinctBy { it.uniqueId }
    }

    /**
     * Unions two parent maps type by type. For example, {A: {k1}} and {A: {k2}, B: {k3}} give {A:
     * {k1, k2}, B: {k3}}. An empty side returns the other map as is.
     */
    private fun mergeParentIds(parentIdsByType: Map<String, Set<Set<TempResource.MergeKey>>>, toMerge: Map<String, Set<Set<TempResource.MergeKey>>>): Map<String, Set<Set<TempResource.MergeKey>>> {
        if(parentIdsByType.isEmpty())return toMerge
        if(toMerge.isEmpty()) return parentIdsByType

        val keys = parentIdsByType.keys + toMerge.keys

        return keys.map { key ->
            key to ((parentIdsByType[key] ?: setOf()) + (toMerge[key] ?: setOf()))
        }.toMap()
    }

    /**
     * Two key sets match when every key of the smaller set has a key of the same type in the
     * larger set with an equal value. For example, {mtms=X} matches {mtms=X, id=1}, but {mtms=X,
     * id=1} does not match {mtms=X, id=2}.
     */
    fun isMatch(currentResourceMergeKeys: Set<TempResource.MergeKey>,
                              comparedResourceMergeKeys: Set<TempResource.MergeKey>): Boolean {

        // Resources without merge keys never match anything, not even themselves.
        if (currentResourceMergeKeys.isEmpty() || comparedResourceMergeKeys.isEmpty()) {
            return false
        } else {

            // When both sets have the same size, the current resource's keys are treated as the
            // smaller set.
            val (min, max) =
                if (currentResourceMergeKeys.size <= comparedResourceMergeKeys.size) {
                    Pair(currentResourceMergeKeys, comparedResourceMergeKeys)
                } else {
                    Pair(comparedResourceMergeKeys, currentResourceMergeKeys)
                }

            // If the larger set holds several keys of one type, only the first of them is
            // compared. A type missing from the larger set makes the match fail.
            return min.all { minMetric ->
                max.firstOrNull { it.type == minMetric.type }?.let { maxMetric ->
                    minMetric.value == maxMetric.value
                } ?: false
            }
        }
    }

    /**
     * Builds one TempResource per element at the definition's resource path in the endpoint's
     * response. The endpoint is attached to each resource. Metrics read here carry no sample time
     * stamp.
     */
    private fun getResourcesFromXml(endpoint: Endpoint): Collection<TempResource> {
        // An endpoint without a resource definition cannot be interpreted and yields nothing.
        val resourceDefinition = endpoint.definition ?: return listOf()
        val managedSystemMtms = endpoint.mtms

        logger.debug("Processing endpoint with resource type " + resourceDefinition.type)

        // The XML response is consumed in its JsonObject form through jsonResult, using the same
        // digging helpers as the JSON endpoints.
        val xmlResult = endpoint.jsonResult ?: return listOf()

        // The power-system key is added only when the endpoint knows its managed system and the
        // resource is not itself a power system.
        val managedSystemMtmsMetric = if(managedSystemMtms != null && resourceDefinition != PowerSystemDefinition.definition) {
            listOf(powerSystemKey.toMetric(managedSystemMtms))
        } else {
            listOf()
        }

        // A definition without a resource path yields no resources, even when the response is
        // present.
        val resourcePath = resourceDefinition.resourcePath ?: return listOf()

        val resourceResult = digArrayFromObjectOrArray(xmlResult, resourcePath)

        return resourceResult.map { result ->
            val metrics = resourceDefinition.myMetricDefinitions
                    .filter { it.xmlResponsePath?.isNotEmpty() == true }
                    .mapNotNull {
                        it.xmlResponsePath?.let { xmlPath -> createMetric(it, result, xmlPath) }
                    }

            resourceDefinition.toTempResource((metrics + managedSystemMtmsMetric).toMutableList(), endpoint = endpoint)
        }
    }

    /**
     * Resources whose type has no collected definition are skipped. Sum and difference metrics are
     * computed from the resource's metrics as they stand on entry, so a sum cannot use a
     * difference. They are added before percent metrics are built, so a percent can use a sum or
     * difference as numerator or denominator.
     */
    fun addCalculatedMetricsToResources(resources: Collection<IBMHMCResource>) {
        resources.forEach { resource ->
            val resourceDefinition = definitionsByType[resource.type] ?: return@forEach

            val sumAndDifferenceMetrics: Collection<ExUnoMetric> = resourceDefinition.myMetricDefinitions
                    .filter { it.calculatedMetricType != null }
                    .mapNotNull { metricDefinition ->
                        when (metricDefinition.calculatedMetricType) {
                            IBMHMCMetricDefinition.CalculatedType.SUM -> createSumMetric(resource, resourceDefinition, metricDefinition)
                            IBMHMCMetricDefinition.CalculatedType.DIFFERENCE -> createDifferenceMetric(resource, resourceDefinition, metricDefinition)
                            else -> null
                        }
                    }

            resource.addMetrics(sumAndDifferenceMetrics)

            val percentMetrics: Collection<ExUnoMetric> = resourceDefinition.myMetricDefinitions
                    .filter { it.calculatedMetricType == IBMHMCMetricDefinition.CalculatedType.PERCENT }
                    .mapNotNull { metricDefinition ->
                        createPercentMetric(resource, resourceDefinition, metricDefinition)
                    }

            resource.addMetrics(percentMetrics)
        }
    }

    /**
     * Computes minuend minus subtrahend. The result is a Long when both definitions are integer,
     * otherwise a Double. For example, 10 and 3 give 7, while 10.5 and 3 give 7.5. It returns null
     * when either operand is unset, non-numeric or absent from the resource.
     */
    private fun createDifferenceMetric(resource: IBMHMCResource, resourceDefinition: IBMHMCResourceDefinition, metric: IBMHMCMetricDefinition): ExUnoMetric? {
        // The block is a lambda invoked immediately, so the reason is logged and null is returned
        // in one expression.
        val subtrahendMetricType = metric.subtrahend ?: return {
            logger.debug("Metric type ${metric.type} has no subtrahend")
            null
        }()

        val minuendMetricType = metric.minuend ?: return {
            logger.debug("Metric type ${metric.type} has no minuend")
            null
        }()
        val subtrahendDefinition = resourceDefinition.getMyMetricDefinition(subtrahendMetricType)
        val minuendDefinition = resourceDefinition.getMyMetricDefinition(minuendMetricType)

        if (!subtrahendDefinition.isNumeric || !minuendDefinition.isNumeric) {
            logger.debug("Both subtrahend $subtrahendMetricType and minuend $minuendMetricType must be numeric!")
            return null
        }

        val subtrahendValue = resource.getMetricNumberValue(subtrahendMetricType)
        val minuendValue = resource.getMetricNumberValue(minuendMetricType)

        // Both missing operands are logged before returning, so a single run shows every absent
        // value.
        if (subtrahendValue == null) {
            logger.debug("Subtrahend " + subtrahendMetricType + " is null for resource " + resource.uniqueId)
        }
        if (minuendValue == null) {
            logger.debug("minuend " + minuendMetricType + " is null for resource " + resource.uniqueId)
        }
        if (minuendValue == null || subtrahendValue == null) {
            return null
        }

        // Long arithmetic keeps integer inputs exact. Any non-integer operand switches the whole
        // calculation to Double.
        val difference = if (subtrahendDefinition.isInteger && minuendDefinition.isInteger) {
            minuendValue.toLong() - subtrahendValue.toLong()
        } else {
            minuendValue.toDouble() - subtrahendValue.toDouble()
        }

        return metric.toMetric(difference)
    }

    /**
     * Returns numerator divided by denominator times 100, always as a Double. For example, 25 and
     * 200 give 12.5. It returns null when either operand is unset, non-numeric, absent or when the
     * denominator is zero.
     */
    private fun createPercentMetric(resource: IBMHMCResource, resourceDefinition: IBMHMCResourceDefinition, metric: IBMHMCMetricDefinition): ExUnoMetric? {
        val numeratorMetricType = metric.numerator ?: return {
            logger.debug("Metric type ${metric.type} has no numerator")
            null
        }()

        val denominatorMetricType = metric.denominator ?: return {
            logger.debug("Metric type ${metric.type} has no denominator")
            null
        }()

        val numeratorDefinition = resourceDefinition.getMyMetricDefinition(numeratorMetricType)
        val denominatorDefinition = resourceDefinition.getMyMetricDefinition(denominatorMetricType)

        if (!numeratorDefinition.isNumeric || !denominatorDefinition.isNumeric) {
            logger.debug("Both numerator $numeratorMetricType and $denominatorMetricType must be numeric!")
            return null
        }

        val numeratorValue = resource.getMetricNumberValue(numeratorMetricType)
        val denominatorValue = resource.getMetricNumberValue(denominatorMetricType)

        if (numeratorValue == null) {
            logger.debug("Numerator " + numeratorMetricType + " is null for resource " + resource.uniqueId)
        }
        if (denominatorValue == null) {
            logger.debug("Denominator " + denominatorMetricType + " is null for resource " + resource.uniqueId)
        }
        if (denominatorValue == null || numeratorValue == null) {
            return null
        }
        // Without this check the division would yield infinity or NaN, which would then be stored
        // as a metric.
        if (denominatorValue.toDouble() == 0.0) {
            logger.debug("Denominator [ $denominatorMetricType ] value is zero for resource ${resource.uniqueId}")
            return null
        }
        val percent = (numeratorValue.toDouble() / denominatorValue.toDouble()) * 100
        return metric.toMetric(percent)
    }

    /**
     * Adds the present values of the metrics listed in fromMetrics. For example, a=2, b=3 and c
     * absent give 5. At least two values must be present, and all source definitions must be
     * numeric.
     */
    private fun createSumMetric(resource: IBMHMCResource, resourceDefinition: IBMHMCResourceDefinition, metric: IBMHMCMetricDefinition): ExUnoMetric? {

        val fromMetrics = metric.fromMetrics ?: return null

        val fromMetricDefinitions = fromMetrics.map { resourceDefinition.getMyMetricDefinition(it) }

        if (fromMetricDefinitions.isEmpty()) {
            return null
        }

        // Each source definition that is neither numeric nor integer is logged first, then the
        // whole sum is refused unless every one is numeric.
        val areNumeric = fromMetricDefinitions.map {
            val dataType = it.dataType
            if (!(dataType.isNumeric || dataType.isInteger)) {
                logger.debug("Data type [ ${it.dataType} ] for metric type [ ${it.type} ] is not an integer or float")
            }
            dataType
        }.all { it.isNumeric }

        if (!areNumeric) {
            return null
        }

        val dataTypes = fromMetricDefinitions.map { it.dataType }.toSet()

        // Mixed numeric types are only logged. The first type in set order, which is the type of
        // the first listed metric, decides the arithmetic below.
        if (dataTypes.size > 1) {
            logger.debug("Attempting to sum metrics " + fromMetricDefinitions.joinToString(", ") { it.type } + " that are of different numeric types")
        }

        val dataType = dataTypes.firstOrNull() ?: return null

        // Metrics missing from the resource are dropped here, so the count check below applies to
        // present values only.
        val metrics = fromMetricDefinitions.mapNotNull { resource.getMetricNumberValue(it.type) }

        if (metrics.size < 2) {
            logger.debug("Won't sum less than two metrics.")
            return null
        }

        // Float sums as Double, integer sums as Long. A numeric type that is neither float nor
        // integer yields no metric.
        val number: Number = when {
            dataType.isFloat -> metrics.map { it.toDouble() }.sum()
            dataType.isInteger -> metrics.map { it.toLong() }.sum()
            else -> return null
        }

        return metric.toMetric(number)
    }

    /**
     * Reads the element at path from result and converts it according to the definition's data
     * type. COUNTER values are read as Long, like INTEGER. Missing keys and unsupported or
     * unexpected types are logged and give null, so one bad metric does not stop the resource. Any
     * other excavator exception propagates to the caller.
     */
    private fun createMetric(metricDefinition: IBMHMCMetricDefinition, result: JsonObject, path: List<String>): ExUnoMetric? {
        return try {
            when (metricDefinition.dataType) {
                null -> {
                    logger.debug("Metric definition ${metricDefinition.type} did not have a data type")
                    null
                }
                ExUnoDataType.STRING -> {
                    val asString = result.digElement(path).asString
                    metricDefinition.toMetric(asString)
                }
                ExUnoDataType.INTEGER, ExUnoDataType.COUNTER -> {
                    val asLong = result.digElement(path).asLong
                    metricDefinition.toMetric(asLong)
                }
                ExUnoDataType.FLOAT -> {
                    val asDouble = result.digElement(path).asDouble
                    metricDefinition.toMetric(asDouble)
                }
                ExUnoDataType.BOOLEAN -> {
                    val asBoolean = result.digElement(path).asBoolean
                    metricDefinition.toMetric(asBoolean)
                }
                else -> throw UnsupportedTypeException("Metric data type ${metricDefinition.dataType} is unsupported")
            }
        } catch (excavatorException: com.garterel.excavator.Exception) {
            // The unsupported-type exception thrown above for other data types is caught here too,
            // so it results in null.
            when (excavatorException) {
                is MissingKeyException, is UnsupportedTypeException, is UnexpectedTypeException -> {
                    logger.debug(excavatorException) { excavatorException.message }
                    null
                }
                else -> throw excavatorException
            }
        }
    }

}
