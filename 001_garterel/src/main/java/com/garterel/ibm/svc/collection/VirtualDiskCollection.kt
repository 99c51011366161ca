/*
 * Builds virtual disk resources by fetching the virtual disk table through the secure shell client
 * and then enriching its rows in a fixed chain of steps. The steps add optional per-disk
 * capacities, the primary copy's fields, analysis data, a comma-separated host list, and IO
 * statistics. Each step takes the rows produced by the previous one and returns a new list for the
 * next. The final rows are converted to resources with the virtual disk definition, and status
 * degradation events are added to those resources before they are returned.
 */
package com.garterel.ibm.svc.collection

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.DataProviderCentricConnectionInfoKeys
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.Pred
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.StatsFile
import com.garterel.ibm.svc.conversion.convertRowsToResources
import com.garterel.ibm.svc.conversion.join
import com.garterel.ibm.svc.conversion.where
import com.garterel.ibm.svc.definition.resources.VIRTUAL_DISK_DEFINITION
import com.garterel.ibm.svc.definition.resources.VirtualDiskEventTypes
import com.garterel.ibm.svc.definition.resources.VirtualDiskMetricTypes
import com.garterel.ibm.svc.time

object VirtualDiskCollection {
    fun collect(secureShellClient: ISecureShellClient, connectionInfo: ConnectionInfo): Collection<ExUnoResource> {
        val vdisks = secureShellClient.getTable(Command.VirtualDisk)
        // An empty virtual disk table ends collection at once, so no further commands are run and
        // no events are added.
        if (vdisks.isEmpty()) {
            return emptyList()
        }

        val vdisksWithCapacities = checkAndRetrieveCapacities(secureShellClient, connectionInfo, vdisks)
        val copies = secureShellClient.getTable(Command.VirtualDiskCopies)
        // Only the primary copy of each virtual disk is joined
        val vdisksWithMdiskId = if (copies.isNotEmpty()) {
            vdisksWithCapacities.join(copies.where(Pred(Command.VirtualDiskCopies.Fields.Primary, RowValue.Boolean(true))),
                Pair(Command.VirtualDisk.Fields.Id, Command.VirtualDiskCopies.Fields.VirtualDiskId))
        }
        else {
            vdisksWithCapacities
        }

        // Analysis rows are matched on the virtual disk id, and joinTableResults skips the join
        // when the analysis command returns no rows.
        val vdisksWithAnalysis = joinTableResults(secureShellClient,
            TableJoinParameters(
                Command.VirtualDiskAnalysis,
                vdisksWithMdiskId,
                Pair(Command.VirtualDisk.Fields.Id, Command.VirtualDiskAnalysis.Fields.Id)))

        // Host mappings are first collapsed to one row per virtual disk id, so each disk is joined
        // against a single row holding all of its host names.
        val vdisksWithHosts = vdisksWithAnalysis.join(groupTableBy(secureShellClient,
            GroupByParameters(
                Command.VirtualDiskHostMap,
                Command.VirtualDiskHostMap.Fields.VirtualDiskId,
                Command.VirtualDiskHostMap.Fields.HostName)),
                Pair(Command.VirtualDisk.Fields.Id, Command.VirtualDiskHostMap.Fields.VirtualDiskId))

        val vdisksWithIOStats = vdisksWithHosts.join(IOStatisticsRetrieval.retrieveTable(secureShellClient, StatsFile.StatsFileType.VirtualDisk),
            Pair(Command.VirtualDisk.Fields.Id, StatsFile.StatsFileType.VirtualDisk.FieldsFromVirtualDisk.VirtualDiskId))

        val resources = vdisksWithIOStats.convertRowsToResources(VIRTUAL_DISK_DEFINITION)

        // Events are added to the already converted resources, using the status metric name, the
        // definition and the degraded event type.
        StatusEventCollection.addPoolAndVirtualDiskEvents(resources, StatusEventParameters(VirtualDiskMetricTypes.status.name, VIRTUAL_DISK_DEFINITION, VirtualDiskEventTypes.status_has_degraded.name), connectionInfo)

        return resources
    }

    /**
     * Holds the command to run, the rows to join onto, and the key pair, where the first field
     * belongs to the existing rows and the second to the fetched table.
     */
    private data class TableJoinParameters(val command: Command,
                                           val tableToJoin: List<Map<String, RowValue>>,
                                           val keysToJoinWith: Pair<Command.IParseableField, Command.IParseableField>)
    /**
     * Holds the command to run, the field whose value forms each group, and the field whose string
     * values are collected within each group.
     */
    private data class GroupByParameters(val command: Command,
                                         val groupByField: Command.IParseableField,
                                         val groupedField: Command.IParseableField)

    private fun checkAndRetrieveCapacities(secureShellClient: ISecureShellClient, connectionInfo: ConnectionInfo, vdisks: List<Map<String, RowValue>>): List<Map<String, RowValue>> {
        /**
         * When this connection flag is false, the rows are returned untouched and no per-disk
         * capacity commands are sent. Only the retrieval itself is timed.
         */
        return if (connectionInfo.getBoolean(
                DataProviderCentricConnectionInfoKeys.CollectVirtualDiskCapacities.toString())) {
            time("Collecting Virtual Disk Capacities") {
                retrieveCapacities(secureShellClient, vdisks)
            }
        }
        else {
            vdisks
        }
    }

    // Retrieves the capacities one virtual disk at a time and joins them onto the virtual disk rows
    internal fun retrieveCapacities(secureShellClient: ISecureShellClient, vdisks: List<Map<String, RowValue>>): List<Map<String, RowValue>> {
        val capacities = vdisks
            .asSequence()
            .mapNotNull {
                // Disks whose id is missing or not an Int are dropped by mapNotNull, because no
                // capacity command can be built for them. One command is issued for each remaining
                // disk.
                val vDiskId = it[Command.VirtualDisk.Fields.Id.header]
                if (vDiskId is RowValue.Int) {
                    secureShellClient.getTable(Command.VirtualDiskCapacities(vDiskId.value))
                }
                else null //ID will be needed to join.
            }
            .fold(mutableListOf<Map<String, RowValue>>()) {
                    acc, table ->
                if (table.size == 1) {
                    acc += table.first() //Should only return one row, so only that row is added to the accumulator
                }
                else {
                    ExUnoLogger.warn("Size of virtual disk capacity results unexpected. Not adding capacities from results: $table")
                }
                acc
            }

        // Capacity rows are matched back by comparing the virtual disk Id field with the capacity
        // table's Id field.
        return vdisks.join(capacities, Pair(Command.VirtualDisk.Fields.Id, Command.VirtualDiskCapacities.Fields.Id))
    }

    private fun joinTableResults(secureShellClient: ISecureShellClient, tableJoinParameters: TableJoinParameters): List<Map<String, RowValue>> {
        val table = secureShellClient.getTable(tableJoinParameters.command)
        return if (table.isNotEmpty()) {
            tableJoinParameters.tableToJoin.join(table, tableJoinParameters.keysToJoinWith)
        }
        else {
            tableJoinParameters.tableToJoin
        }
    }

    private fun groupTableBy(secureShellClient: ISecureShellClient, groupByParameters: GroupByParameters): List<Map<String, RowValue>> {
        val table = secureShellClient.getTable(groupByParameters.command)
        // With no host mappings an empty list is returned, and joining it leaves the virtual disk
        // rows without a hosts field.
        if (table.isEmpty()) {
            return emptyList()
        }

        // Rows without the group-by field are filtered out first, which is why the !! on the
        // groupBy key cannot throw.
        val groupedTable = table
            .filter {
                it.containsKey(groupByParameters.groupByField.mapFrom)
            }.groupBy {
            it[groupByParameters.groupByField.mapFrom]!!
        }

        // Each group of rows sharing one virtual disk id becomes a single output row.
        return groupedTable
            .mapNotNull {
                groupRowBy(it.key, it.value, groupByParameters)
            }
    }

    private fun groupRowBy(groupByFieldValue: RowValue,
                           rows: List<Map<String, RowValue>>,
                           groupByParameters: GroupByParameters): Map<String, RowValue> {
        // Only String values of the grouped field are kept. Sorting makes the result independent
        // of row order, so hosts "b" and "a" for one disk become "a,b".
        val groupedValues = rows
            .filter {
                it.containsKey(groupByParameters.groupedField.mapFrom)
            }.mapNotNull {
                val groupedField = it[groupByParameters.groupedField.mapFrom]
                if (groupedField is RowValue.String) {
                    groupedField.value
                }
                else {
                    null
                }
            }
            .sorted()

        // The output row reuses the source field names, so it joins on the same key as the raw
        // host map rows. A group with no String values yields an empty string.
        return mapOf(
            groupByParameters.groupByField.mapFrom to groupByFieldValue,
            groupByParameters.groupedField.mapFrom to RowValue.String(groupedValues.joinToString(","))
        )
    }


}
