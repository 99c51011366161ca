/*
 * Turns a command's delimited standard output into a list of maps from each field's mapFrom to its
 * parsed RowValue. Table reads a header line and then treats each later line as a row, while
 * InvertedTable and SystemInvertedTable read key/value lines and fold them into one map.
 * StatsTable runs Table first and then merges rows that share group-by values. Headers are
 * resolved through command.fields, and each cell goes through that field's fieldParser. Unknown
 * headers, malformed lines and ParserExceptions are logged and only that cell or line is dropped,
 * so the parse as a whole does not fail.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.ibm.svc.Command

/**
 * Parses the standard output from the execution of a command and returns a list of Rows where
 * a Row maps each field's mapFrom to its parsed RowValue.
 */
sealed class OutputParser {
    /**
     * Output is split on this alone, so a trailing newline gives a final empty line that each
     * parser has to skip or reject.
     */
    val SVC_LINE_SEPARATOR = "\n"

    /**
     * In the parsers here, commandString is used only in log messages.
     */
    abstract fun parse(command: Command, commandString: String, standardOut: String): List<Map<String, RowValue>>

    /**
     * Returns the second element, throwing if the list holds fewer than two elements.
     */
    internal fun <T> List<T>.second(): T {
        if (size < 2) {
            throw NoSuchElementException("List has a size of $size.")
        }
        return this[1]
    }

    /**
     * This parser is used when parsing a delimited text output table. The first line must contain headers
     * that map to the IField headers associated with the given Command. Every additional line is considered a row.
     */
    object Table : OutputParser() {
        /**
         * The same delimiter splits both the header line and every data line.
         */
        private const val svcDataDelimiter = Command.DELIMITER

        override fun parse(command: Command, commandString: String, standardOut: String): List<Map<String, RowValue>> {
            val lines = standardOut.split(SVC_LINE_SEPARATOR)
            // split always returns at least one element, so first() cannot throw; empty output
            // gives one empty header and no rows.
            val headers = lines.first()
            val rows = lines.subList(1, lines.count())

            // Positions are kept, so orderedFields[i] belongs to cell i of every row, and a null
            // marks a header with no known field.
            val orderedFields = convertHeadersToFields(command, headers)

            return rows.mapIndexedNotNull { rowIndex, row ->
                val splitRow = row.split(svcDataDelimiter)
                // A row is dropped whole when its cell count differs from the header count; with
                // three headers, a two-cell row is warned about and skipped.
                if (splitRow.count() != orderedFields.count()) {
                    // A single-element split, such as the empty line after a trailing newline, is
                    // skipped without a warning; if there is only one header, such a line is
                    // parsed instead.
                    if (splitRow.count() != 1) {
                        ExUnoLogger.warn("The number of headers in result of ${command.executable} did not match the number of entries in row $rowIndex (i.e. ${orderedFields.count()} != ${splitRow.count()}).")
                    }
                    return@mapIndexedNotNull null
                }
                splitRow.mapIndexedNotNull { columnIndex, cellValue ->
                    val field: Command.IParseableField = orderedFields[columnIndex] ?: return@mapIndexedNotNull null
                    val rowValue = try {
                        field.fieldParser.function(cellValue)
                    } catch (e: FieldParser.ParserException) {
                        ExUnoLogger.trace(e)
                        return@mapIndexedNotNull null
                    }
                    return@mapIndexedNotNull Pair(field.mapFrom, rowValue)
                }.takeIf { it.isNotEmpty() }
                    ?.associateBy({ it.first }, { it.second })
            }
        }

        private fun convertHeadersToFields(command: Command, headers: String): Array<Command.IParseableField?> {
            return headers.split(svcDataDelimiter).map { header ->
                command.fields[header] ?: run {
                    ExUnoLogger.trace("Unable to find IField with header [$header] associated with Command for executable ${command.executable}")
                    null
                }
            }.toTypedArray()
        }
    }


    /**
     * Some table results may be inverted from a typical table format. In particular, some tables may be
     * formatted like:
     *
     * ```
     * [[key, value], [key, value]]
     * ```
     *
     * rather than
     * ```
     * [[key1, key2], [val1, val2]]
     * ```
     *
     * This parser transposes these tables and combines them into a single row.
     */
    object InvertedTable : OutputParser() {
        private const val svcDataDelimiter = Command.DELIMITER

        override fun parse(command: Command, commandString: String, standardOut: String): List<Map<String, RowValue>> {
            // Every non-empty line is one key/value pair, and all pairs end up in a single map.
            return standardOut.split(SVC_LINE_SEPARATOR).mapNotNull { row ->
                if(row.isEmpty()) return@mapNotNull null
                val entries = row.split(svcDataDelimiter)
                // A value containing the delimiter splits into more than two entries, so that
                // whole line is skipped.
                if (entries.count() != 2) {
                    ExUnoLogger.warn("The following row in the standard output from the execution of [$commandString] did not contain exactly two entries: $row")
                    return@mapNotNull null
                }

                val header = entries.first()
                val field = command.fields[header] ?: run {
                    ExUnoLogger.trace("Unable to find IField with header [$header] associated with Command for executable ${command.executable}")
                    return@mapNotNull null
                }

                val value = try {
                    // The count check above guarantees a second entry here.
                    field.fieldParser.function(entries.second())
                } catch (e: FieldParser.ParserException) {
                    ExUnoLogger.debug("Unable to parse field [${field.mapFrom}]: ${e.message}")
                    return@mapNotNull null
                }
                // If a key repeats, the later line's value wins when the pairs are merged.
                Pair(field.mapFrom, value)
            }
                .takeIf { it.isNotEmpty() }
                ?.associateBy({ it.first }, { it.second })
                ?.let { listOf(it) }
                ?: emptyList()
        }
    }

    /**
     * Works like InvertedTable, except that the line whose key is descriptionHeader sets a prefix;
     * a later key listed in dataHeaders is looked up as prefix, underscore and key, so a
     * description value node1 and a key cpu resolve the field node1_cpu.
     */
    class SystemInvertedTable(private val descriptionHeader: String, private val dataHeaders: List<String>) :
        OutputParser() {

        override fun parse(command: Command, commandString: String, standardOut: String): List<Map<String, RowValue>> {
            // Lines are handled in order and this value is captured by the lambda, so each data
            // line uses the most recent description line above it.
            var descriptionHeaderValue = ""
            return standardOut.split(SVC_LINE_SEPARATOR).mapNotNull { row ->
                if (row.isEmpty()) return@mapNotNull null
                val entries = row.split(Command.DELIMITER)
                if (entries.count() != 2) {
                    ExUnoLogger.warn("The following row in the standard output from the execution of [$commandString] did not contain exactly two entries: $row")
                    return@mapNotNull null
                }

                val header = entries.first()
                if (header == descriptionHeader) {
                    // The description line adds no pair; a later description line replaces the
                    // prefix for the lines that follow it.
                    descriptionHeaderValue = entries.second()
                    return@mapNotNull null
                }
                val field = retrieveField(command, header, descriptionHeaderValue) ?: return@mapNotNull null
                val value = retrieveFieldValue(field, entries.second()) ?: return@mapNotNull null
                return@mapNotNull Pair(field.mapFrom, value)
            }
                .takeIf { it.isNotEmpty() }
                ?.associateBy({ it.first }, { it.second })
                ?.let { listOf(it) }
                ?: emptyList()
        }

        private fun retrieveField(command: Command, header: String, descriptionHeaderValue: String): Command.IParseableField? {
            // Headers not listed in dataHeaders are looked up directly, without the prefix.
            return if (dataHeaders.contains(header))
                command.fields[descriptionHeaderValue + '_' + header]
            else
                command.fields[header]
        }

        /**
         * Returns null on a parse failure so the caller drops just that line.
         */
        private fun retrieveFieldValue(field: Command.IParseableField, value: String): RowValue? {
            return try {
                field.fieldParser.function(value)
            } catch (e: FieldParser.ParserException) {
                ExUnoLogger.debug("Unable to parse field [${field.mapFrom}]: ${e.message}")
                null
            }
        }
    }

    /**
     * Stats tables do not use human-perceivable headers. Instead, each row holds a single statistic with its
     * current and peak values; rows sharing the same group-by values are merged into one row.
     */
    class StatsTable(
        private val statNameField: IField,
        private val groupByFields: Collection<IField> = emptyList()
    ) : OutputParser() {
        /**
         * The current value is stored under the bare stat name, and the peak under the name plus
         * PEAK_SUFFIX.
         */
        private val currentStatSuffix = ""
        /**
         * These are keys into command.fields, and the value is then read from the row through that
         * field's mapFrom.
         */
        private val currentStatColumn = "stat_current"
        private val peakStatColumn = "stat_peak"

        private val groupByHeaders = groupByFields.map { it.mapFrom }

        override fun parse(command: Command, commandString: String, standardOut: String): List<Map<String, RowValue>> {
            // Delegating to Table means header checks and cell parsing are the same as for plain
            // tables.
            val tableResults = Table.parse(command, commandString, standardOut)

            if (tableResults.isEmpty()) {
                return emptyList()
            }

            // Only the first row is checked, so a later row missing a group-by column gets a
            // shorter key and forms its own group.
            if (!tableResults.first().keys.containsAll<String>(groupByHeaders)) {
                ExUnoLogger.warn("Command [$commandString] did not return all necessary fields to parse statistics. Returning 0 results.")
                return emptyList()
            }

            val groupedTable = parseTableResults(tableResults, command, commandString)

            // One map per distinct group key, in the order the groups first appear, because
            // mutableMapOf keeps insertion order.
            return groupedTable.map { it.value }
        }

        private fun parseTableResults(tableResults: List<Map<String, RowValue>>, command: Command, commandString: String): Map<List<RowValue>, Map<String, RowValue>> {
            val groupedTable: MutableMap<List<RowValue>, MutableMap<String, RowValue>> = mutableMapOf()

            tableResults.forEach { row ->
                val groupedRow = getGroupedRow(groupedTable, row)
                val statNameRowValue = row[statNameField.mapFrom]
                // addStatsToRow casts without checking, so it relies on this test.
                if (statNameRowValue !is RowValue.String) {
                    ExUnoLogger.warn("Unable to retrieve stat name field for command $commandString. Not parsing results")
                    return@forEach
                }

                addStatsToRow(groupedRow, row, command)
            }

            return groupedTable
        }

        private fun getGroupedRow(groupedTable: MutableMap<List<RowValue>, MutableMap<String, RowValue>>, row: Map<String, RowValue>): MutableMap<String, RowValue> {
            // The key lists the values in column order, so only rows with the same value in each
            // group-by column are merged.
            val groupKeys = row.filterKeys { groupByHeaders.contains(it) }.values.toList()
            return groupedTable.getOrPut(groupKeys) {
                // The first row of a group seeds the merged map with all of its columns; later
                // rows add only stat values.
                row.toMutableMap()
            }
        }

        private fun addStatsToRow(groupedRow: MutableMap<String, RowValue>, row: Map<String, RowValue>, command: Command) {
            val statName = (row[statNameField.mapFrom] as RowValue.String).value

            listOf(
                Pair(currentStatSuffix, currentStatColumn),
                Pair(PEAK_SUFFIX, peakStatColumn)
            ).forEach { statType ->
                val statField = command.fields.values.firstOrNull { it.mapFrom == statName + statType.first }
                val field = command.fields[statType.second]
                val statValue = field?.let { row[it.mapFrom] }
                // If either the target field or the value is missing, that stat type is skipped
                // quietly.
                if (statField != null && statValue != null) {
                    // A later row with the same stat name in the same group overwrites the earlier
                    // value.
                    groupedRow[statField.mapFrom] = statValue
                }
            }
        }

        companion object {
            const val PEAK_SUFFIX = "_peak"
        }
    }
}
