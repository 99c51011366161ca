package com.garterel.ibm.svc.collection

import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.convertRowsToResources
import com.garterel.ibm.svc.conversion.join
import com.garterel.ibm.svc.definition.resources.NODE_DEFINITION

/**
 * Collects Nodes and publishes them as a list of [ExUnoResource]s
 */
object NodeCollection {

    /**
     * Collects node information by performing the [Command.Node] and
     * [Command.NodeStats] commands and publishes a list of nodes as [ExUnoResource]s
     *
     * @see com.garterel.ibm.svc.definition.resources.NODE_DEFINITION for a list of metrics that are sent out for Nodes.
     * @see ExUnoResource
     *
     * @return List of [ExUnoResource]s
     */
    fun collect(secureShellClient: ISecureShellClient): Collection<ExUnoResource> {
        val nodeTable = secureShellClient.getTable(Command.Node)

        // With no nodes there is nothing to join stats onto, so the stats command is never run.
        if (nodeTable.isEmpty()) {
            return emptyList()
        }

        val nodeStatTable = secureShellClient.getTable(Command.NodeStats)

        // Nodes without stats are still published, carrying only their base metrics.
        if (nodeStatTable.isEmpty()) {
            return nodeTable.convertRowsToResources(NODE_DEFINITION)
        }

        // Rows are matched on both node id and node name, so a stats row must agree on both to be
        // joined.
        val joinedTables = nodeTable.join(
            nodeStatTable,
            Command.Node.Fields.Id to Command.NodeStats.Fields.NodeId,
            Command.Node.Fields.Name to Command.NodeStats.Fields.NodeName
        )

        return joinedTables.convertRowsToResources(NODE_DEFINITION)
    }
}
