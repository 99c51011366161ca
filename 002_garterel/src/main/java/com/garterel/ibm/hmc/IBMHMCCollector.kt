package com.garterel.ibm.hmc

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ICollectionResult
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class IBMHMCCollector {
    companion object {
        fun collect(connectionInfo: ConnectionInfo): ICollectionResult {
            try {
                val resourcesToCollect = connectionInfo.config
                    .getGroupOrDefault("resources", ConfigGroup("resources")).parameters
                    .filter {
                        if (it.value is String) {
                            it.value.toBoolean()
                        } else {
                            true
                        }
                    }.keys.map {
                        it.split("collect_")
                            .last()
                    }.toSet()

                val collectOnlyMonitoredResources = !(
                        resourcesToCollect.contains("LogicalPartition") ||
                                resourcesToCollect.contains("SharedStoragePool") ||
                                resourcesToCollect.contains("SharedProcessorPool")
                        )

                val maxConcurrentRequests = connectionInfo.requestState.connectionConfiguration.maxConcurrentRequests
                val service = Executors.newFixedThreadPool(maxConcurrentRequests)
                val context = (service.asCoroutineDispatcher() + CoroutineName("CollectionContext"))
                val scope = CoroutineScope(context)
                return runBlocking {
                    IBMHMCCollectionRequest(connectionInfo).collect(scope, resourcesToCollect, collectOnlyMonitoredResources)
                }.withInfo("Unique Id", "${connectionInfo.makeUniqueId()}")
            } catch (ex: Exception) {
                return ErrorCollectionResult(ex)
            }
        }
    }
}
