package com.garterel.ibm.svc.collection

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.client.ISecureShellClient
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.StatsFile
import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType
import com.garterel.ibm.svc.time

object IOStatisticsRetrieval {

    /**
     * Retrieves the list of IO Statistic files on the cluster, parses the filenames into [StatsFile] objects,
     * keeps the files of the provided [StatsFileType], groups them by the node that produced them,
     * picks the most recent file of each group, downloads them and parses them into a list of rows.
     *
     * @param statsFileType the type of IO Statistics File to convert.
     */
    internal fun retrieveTable(
        secureShellClient: ISecureShellClient,
        statsFileType: StatsFileType
    ): List<Map<String, RowValue>> {
        val dumpTable = secureShellClient.getTable(Command.IOStatisticsDump)
        // Rows that lack a filename, or whose value is not a string, are skipped instead of
        // failing.
        val filenames = dumpTable.mapNotNull { row ->
            (row[Command.IOStatisticsDump.Fields.Filename.header] as? RowValue.String)
        }

        // A filename that fails to parse is logged and dropped, and the remaining files are still
        // processed, so one bad name never fails the whole retrieval.
        val allStatsFiles = filenames.mapNotNull {
            try {
                StatsFile(it.value)
            } catch (e: StatsFile.UnexpectedFormatException) {
                ExUnoLogger.warn("The filename, ${it.value}, was in an unexpected format: ${e.message}")

                // Ignore files that are not in an expected format
                null
            } catch (e: UnsupportedOperationException) {
                ExUnoLogger.debug("Encountered an UnsupportedOperationException when attempting to parse file ${it.value}. Message: ${e.message}")

                null
            }
        }

        val selectedStatsFiles = allStatsFiles.filter { it.type == statsFileType }

        // Files are grouped by node first, so every node that produced a file of this type keeps
        // its own newest file. Because of the filter above, the inner grouping by type always has
        // a single group.
        val newestStatsFiles = selectedStatsFiles
            .groupBy { it.node }
            .flatMap { nodeStatsFiles ->
                // Group the files and collect the file with the most recent date from each group
                nodeStatsFiles.value.groupBy { it.type }.map { it.value.sortedBy { it.date }.last() }
            }

        // One file is copied over secure shell for each node, so this step's time grows with the
        // number of nodes.
        val statsFileContents = time("Retrieving IO Statistic files for Virtual Disks") {
            newestStatsFiles.map { secureShellClient.scpIOStatsDumpFile(it.filename) }
        }

        // If no file matches the type, the conversion receives an empty list.
        return statsFileType.fileToTableConversion(statsFileContents)
    }
}
