package com.garterel.ibm.svc.collection

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.convertRowsToResources
import com.garterel.ibm.svc.definition.resources.POOL_DEFINITION
import com.garterel.ibm.svc.definition.resources.PoolEventTypes
import com.garterel.ibm.svc.definition.resources.PoolMetricTypes

/**
 * Collects Pools and publishes them as [ExUnoResource]s
 */
object PoolCollection {

    /**
     * Collects pool information by performing the [Command.ManagedDiskGroup] command
     * and publishes a list of pools as [ExUnoResource]s
     *
     * @param connectionInfo - contains request information, passed on to the status event collection
     *
     * @see com.garterel.ibm.svc.definition.resources.POOL_DEFINITION for a list of metrics that are sent out for pools.
     * @see ExUnoResource
     *
     * @return List of [ExUnoResource]s
     */
    fun collect(secureShellClient: ISecureShellClient, connectionInfo: ConnectionInfo): Collection<ExUnoResource> {
        val pools = secureShellClient.getTable(Command.ManagedDiskGroup).convertRowsToResources(POOL_DEFINITION)

        // Status events are added to the same resources that are returned, so this call has to
        // finish before the pools are returned. If the pool table is empty, it receives an empty
        // collection.
        StatusEventCollection.addPoolAndVirtualDiskEvents(
            pools,
            StatusEventParameters(
                PoolMetricTypes.status.name,
                POOL_DEFINITION,
                PoolEventTypes.status_has_degraded.name
            ),
            connectionInfo
        )

        return pools
    }
}
