package com.garterel.ibm.svc.collection

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.DataProviderCentricConnectionInfoKeys
import com.garterel.ibm.svc.time
import com.garterel.ibm.svc.client.EventSeverity
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.convertRowsToResources
import com.garterel.ibm.svc.conversion.join
import com.garterel.ibm.svc.definition.resources.CLUSTER_DEFINITION

class ClusterCollection(private val connectionInfo: ConnectionInfo) {

    private val eventHelper = EventHelper(connectionInfo)

    internal fun collect(secureShellClient: ISecureShellClient): Collection<ExUnoResource> {

        // First we need to retrieve the required tables.
        val lsSystemTable = secureShellClient.getTable(Command.System)
        // Without a system row there is no cluster to build, so no stats or events are fetched.
        if (lsSystemTable.isEmpty()) return emptyList()
        val rowsStats = secureShellClient.getTable(Command.SystemStats)
        val statsInfo = lsSystemTable.join(rowsStats)

        // Create the resource.
        val clusters = statsInfo.convertRowsToResources(CLUSTER_DEFINITION)
        // Events are skipped entirely when the configured severity is Off; any other value, even
        // an unknown one, still fetches the tables, and EventHelper then filters per definition.
        if (connectionInfo.get(DataProviderCentricConnectionInfoKeys.EventSeverity.toString()) != EventSeverity.Off.toString()) {

            // Create Cluster events.
            time("Adding events to Cluster resource", {
                addEvents(secureShellClient, clusters)
            })
        }

        return clusters
    }

    private fun addEvents(secureShellClient: ISecureShellClient, clusters: List<ExUnoResource>) {
        val events = mutableListOf<ExUnoEvent>()

        // Evaluate the IO statistics setting.
        val ioStatsFile = secureShellClient.getTable(Command.IOStatisticsDump)
        // An empty dump table is taken to mean IO statistics are disabled, and it yields one event
        // with a fixed message instead of the event log prefix.
        if (ioStatsFile.isEmpty()) {

            // Create an event informing them the setting is off.
            val definitionType = "io_statistics_disabled"
            val event = CLUSTER_DEFINITION.toEvent(definitionType, getEventMessagePrefix(definitionType))
            events.add(event)
        }

        // Collect events from the event log.
        events.addAll(getEventsFromEventLog(secureShellClient))
        // The same event list is attached to every cluster resource, so with two clusters each
        // event appears on both.
        clusters.forEach {
            it.addEvents(events)
        }
    }

    /**
     * Returns a list of [ExUnoEvent] objects that have been created from the event log table retrieved with the
     * given [secureShellClient]. This will not account for duplicate events.
     *
     * @param secureShellClient the client used to retrieve the event log rows.
     * @returns a list of events.
     */
    private fun getEventsFromEventLog(secureShellClient: ISecureShellClient): List<ExUnoEvent> {
        return secureShellClient.getTable(Command.EventLog)
                .mapNotNull {
                    // Rows with no string event id are dropped, since the id selects the event
                    // definition.
                    val eventDefinitionType = (it[Command.EventLog.Fields.EventId.header] as? RowValue.String)?.value ?: return@mapNotNull null
                    createClusterEvent(eventDefinitionType, it)
                }
    }

    /**
     * Returns an [ExUnoEvent] object that has been created using the given [eventDefinitionType] and [row]. This will
     * return null if an [ExUnoException] was thrown or [EventHelper.shouldCreateEvent] returned false.
     *
     * @param eventDefinitionType the type of the event definition.
     * @param row the row that the event will be created from.
     * @returns the newly created [ExUnoEvent] object.
     */
    private fun createClusterEvent(eventDefinitionType: String, row: Map<String, RowValue>): ExUnoEvent? {
        return try {

            val eventDefinition = CLUSTER_DEFINITION.getEventDefinition(eventDefinitionType)
            // If the given connection info's event severity is more restrictive than the definition's severity,
            // it returns without creating an event.
            if (!eventHelper.shouldCreateEvent(eventDefinition)) return null

            // Retrieve the event property values from the row.
            val message = createEventMessageFromRow(eventDefinitionType, row)
            CLUSTER_DEFINITION.toEvent(eventDefinitionType, message)
        } catch (e: ExUnoException) {
            // A bad row is logged and skipped, so one malformed entry does not abort the whole
            // event log.
            ExUnoLogger.warn("Encountered an exception when attempting to convert the following row into an event: ${row}. The message was: ${e.message}", e)
            null
        }
    }

    /**
     * Returns the message property of the event created from the given [row] and [eventDefinitionType].
     *
     * @param row the row to create the event from.
     * @param eventDefinitionType the event definition type of the event.
     * @returns the event message.
     */
    private fun createEventMessageFromRow(eventDefinitionType: String, row: Map<String, RowValue>): String {
        val objectType = retrieveMandatoryField(row, Command.EventLog.Fields.ObjectType)
        val description = retrieveMandatoryField(row, Command.EventLog.Fields.Description)
        val objectId = row[Command.EventLog.Fields.ObjectId.header] as? RowValue.BigInteger
        val objectName = row[Command.EventLog.Fields.ObjectName.header] as? RowValue.String
        // Optional parts appear only when present, for example "A X event occurred on vdisk
        // resource with id 5 with description: d" when the name is absent.
        return "${getEventMessagePrefix(eventDefinitionType)} ${objectType.value} resource${objectId?.let {" with id ${it.value}"} ?: ""}" +
                "${objectName?.let { " with name ${it.value}" } ?: ""} with description: ${description.value}"
    }

    /**
     * Throws an ExUnoException subclass so that createClusterEvent catches it and drops the row.
     */
    private fun retrieveMandatoryField(row: Map<String, RowValue>, parseableField: Command.IParseableField): RowValue.String {
        return row[parseableField.header] as? RowValue.String
                ?: throw RequiredFieldMissingException(parseableField)
    }

    /**
     * The match is case-insensitive, so any casing of io_statistics_disabled gets the fixed
     * message.
     */
    fun getEventMessagePrefix(eventDefinitionType: String): String =
            if (eventDefinitionType.equals("io_statistics_disabled", true))
                "No IO statistics files exist on the remote target."
            else "A $eventDefinitionType event occurred on"

    private class RequiredFieldMissingException(parseableField: Command.IParseableField): ExUnoException("The required field '${parseableField.header}' was absent from the row")
}
