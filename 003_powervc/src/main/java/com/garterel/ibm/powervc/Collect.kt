/*
 * Runs one PowerVC collection. It fetches raw data inside a session, turns it into resources,
 * attaches metric events to those resources, then links them using the same raw data. The steps
 * must stay in this order, because events and relationships both need the resources to be in the
 * result already.
 */
package com.garterel.ibm.powervc

import com.garterel.exuno.common.DefinitionNotFoundException
import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoCollectionResult
import com.garterel.exuno.result.ICollectionResult
import com.garterel.ibm.powervc.http.RawDataCollector
import com.garterel.ibm.powervc.http.RequestExecutor
import com.garterel.ibm.powervc.utils.MetricEventProcessor
import com.garterel.ibm.powervc.utils.RelationshipUtils
import com.garterel.ibm.powervc.utils.ResourceProcessor
import com.garterel.vertxuno.Session

@Throws(DefinitionNotFoundException::class, InvalidValueException::class, KeyNotSpecifiedException::class)
fun runCollect(connectionInfo: ConnectionInfo): ICollectionResult {
    // `use` closes the session when the block ends, whether it returns normally or throws.
    return Session().use { session ->
        val rawData: RawDataCollector = session.run { vertx -> RequestExecutor(vertx, connectionInfo).fetchResources() }
        // Process resources and add to collection result
        var collectionResult = ExUnoCollectionResult()
        collectionResult.addResources(ResourceProcessor.process(rawData))
        // Process metric events and add them to their respective resources
        collectionResult = MetricEventProcessor(connectionInfo).addEventsToResources(collectionResult)
        // Establish relationships between resources
        RelationshipUtils().createRelationships(collectionResult, rawData)

        // This last expression of the lambda becomes what `runCollect` returns.
        collectionResult
    }
}
