package com.garterel.ibm.svc.definition.resources

import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.definition.IEventDefinition

/**
 * Texts of the cluster and the lseventlog events the collector turns into cluster events. The type
 * of each event definition is the event_id the SVC prints, so a row finds its definition by that
 * id; a row whose event_id is not listed here is dropped.
 */
object Cluster {
    /**
     * Plain text shown to the user; nothing in this object runs the command it names. Each event
     * id below should appear only once across both arrays, since a row finds its definition by
     * that id.
     */
    const val IO_STATISTICS_DISABLED_RECOMMENDATION =
            "Enable IO statistics on the cluster, for example with the command 'startstats -interval 15'."

    /**
     * Alerts, which the SVC logs with an error code.
     */
    val clusterEventDefinitionsWithErrorCodes: Array<IEventDefinition> = arrayOf(
            EventDefinition("009020", "Automatic System Recovery Started").asCritical(),
            EventDefinition("009100", "Software Install Failed").asWarning(),
            EventDefinition("073003", "Fibre Channel Ports Not Operational").asCritical(),
            EventDefinition("074002", "Node Warm Started After Internal Error").asWarning()
    )

    /**
     * Messages, which the SVC logs without an error code.
     */
    val clusterEventDefinitionsWithoutErrorCodes: Array<IEventDefinition> = arrayOf(
            EventDefinition("980221", "Event Log Cleared").asInfo(),
            EventDefinition("980301", "Managed Disk Online Again").asInfo(),
            EventDefinition("981001", "Fabric View Updated").asInfo()
    )
}
