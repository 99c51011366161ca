/*
 * Fetches resource data from the service through a chain of asynchronous HTTP steps that all write
 * into one RawDataCollector, finishing with a logout call. The ServiceCatalog produced by the
 * early steps carries the URLs that later steps read, so the compose order matters. Fan-out steps
 * wrap their requests with collectAny, so such a step fails only when every one of its requests
 * fails.
 */
package com.garterel.ibm.powervc.http

import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.powervc.definitions.NetworkDefinition
import com.garterel.ibm.powervc.definitions.VirtualMachineDefinition
import com.garterel.ibm.powervc.definitions.VolumeDefinition
import com.garterel.ibm.powervc.definitions.resourcesToCollect

import io.vertx.core.Future
import io.vertx.core.Vertx

class RequestExecutor(vertx: Vertx, connectionInfo: ConnectionInfo) {
    private val client = Client(vertx, connectionInfo)

    /**
     * Computed once at construction from the connection info; requestFuturesList checks it to
     * decide which optional resource types to request.
     */
    private val resourceToCollect: List<IResourceDefinition> = resourcesToCollect(connectionInfo)

    fun fetchResources(): Future<RawDataCollector> {
        val rawDataCollector = RawDataCollector()

        // Steps run in sequence, each starting only after the previous one succeeds; any failure
        // skips the remaining steps, but a token that login issued is still revoked by logout.
        val login = client.login(rawDataCollector)
        // The login future is kept in its own variable so the failure branch of the final compose
        // can be handed it together with the error.
        return login
                .compose {
                    ExUnoLogger.debug("Collecting storage controllers")
                    client.getStorageControllers(it.storageUrl, it, rawDataCollector)
                }
                .compose { serviceCatalog ->
                    ExUnoLogger.debug("Collecting storage details")
                    // An empty storageDetailsUrls list passes, because collectAny succeeds on an
                    // empty list; the catalog is passed through unchanged to the next step.
                    serviceCatalog.storageDetailsUrls.map { url -> client.getStorageDetails(url, rawDataCollector) }.collectAny().map { serviceCatalog }
                }
                .compose { serviceCatalog ->
                    ExUnoLogger.debug("Collecting additional resources")
                    serviceCatalog.requestFuturesList(rawDataCollector).collectAny().map { serviceCatalog }
                }
                .compose { serviceCatalog ->
                    ExUnoLogger.debug("Collecting host runtime metrics")
                    client.getHostRuntimeMetrics(serviceCatalog.hostMetricsUrl, serviceCatalog, rawDataCollector)
                }
                .compose {
                    ExUnoLogger.debug("Collecting measurement data")
                    // Each pair's second element is passed as the first argument and its first
                    // element as the second; the step yields the collector so that logout receives
                    // it.
                    it.hostRuntimeMetricsUrls.map { metricUrls -> client.getMeasurementData(metricUrls.second, metricUrls.first, rawDataCollector) }.collectAny().map { rawDataCollector }
                }
                .compose({ client.logout(rawDataCollector) }, { client.logoutAfterFailure(login, it, rawDataCollector) })
    }

    /**
     * The host request is always included, so the list is never empty; for example, with VMs and
     * volumes selected there are three futures, and the step still succeeds if only the volume
     * request does.
     */
    private fun ServiceCatalog.requestFuturesList(rawDataCollector: RawDataCollector): List<Future<Unit>> {
        return listOf(
                client.getResourceData(hypervisorUrl, RawDataCollector.ResourceType.HOST, rawDataCollector),
                if (resourceToCollect.contains(VirtualMachineDefinition.DEFINITION)) client.getResourceData(serversUrl, RawDataCollector.ResourceType.SERVER, rawDataCollector) else null,
                if (resourceToCollect.contains(VolumeDefinition.DEFINITION)) client.getResourceData(volumesUrl, RawDataCollector.ResourceType.VOLUME, rawDataCollector) else null,
                if (resourceToCollect.contains(NetworkDefinition.DEFINITION)) client.getResourceData(networksUrl, RawDataCollector.ResourceType.NETWORK, rawDataCollector) else null
        ).filterNotNull()
    }
}
