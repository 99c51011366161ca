/*
 * Treats a table as a list of rows, each mapping a header to a RowValue, and offers filtering, a
 * one-to-one left join, and conversion of rows into ExUnoResource objects. Rows are typically
 * filtered or joined first, then each row becomes metrics through a resource definition's
 * field-based metric definitions. The resource is then named from those metrics and built. A
 * naming failure falls back to an unnamed resource, while missing metric keys drop the row with a
 * warning.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.exuno.common.InvalidValueException
import com.garterel.exuno.common.KeyNotSpecifiedException
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.definition.SVCMetricDefinition
import com.garterel.ibm.svc.definition.SVCResourceDefinition
import java.util.Date

/**
 * A row survives only if every predicate matches, so no predicates keeps all rows; a missing field
 * never matches, and any non-Boolean predicate value throws NotImplementedError once a row is
 * checked.
 */
fun List<Map<String, RowValue>>.where(vararg predicate: Pred) =
    this.asSequence().filter {
        predicate.all { pred ->
            val value = it[pred.field.header]

            // TODO - this is not extensible
            when (pred.rowValue) {
                is RowValue.Boolean -> value is RowValue.Boolean && value.value == pred.rowValue.value
                else -> throw NotImplementedError()
            }
        }
    }.toList()

/**
 * Every row of this table is kept, and each gains the columns of its single matching row in
 * secondTable, if any; an empty secondTable returns this list unchanged.
 */
fun List<Map<String, RowValue>>.join(secondTable: List<Map<String, RowValue>>, vararg pairs: Pair<IField, IField>): List<Map<String, RowValue>> {
    if (secondTable.isEmpty()) {
        return this
    }

    return this.map { firstRow ->
        val mutableRow = firstRow.toMutableMap()

        val matches = secondTable.filter { secondRow ->
            pairs.all { pair ->
                val value1 = firstRow[pair.first.mapFrom]
                // Missing values never join, so two rows both lacking a field do not match on it.
                val value2 = secondRow[pair.second.mapFrom]

                (value1 != null && value2 != null) && value1 == value2
            }
        }

        // Two or more matches throw instead of choosing one, keeping each output row tied to at
        // most one partner.
        if (matches.size > 1) {
            throw TableJoinException("${matches.size} entries matched the following join criteria: ${pairs.joinToString { "${it.first.mapFrom} to ${it.second.mapFrom}" }}}")
        }

        val firstMatch = matches.firstOrNull()

        if (firstMatch != null) {
            for (fieldInMatch in firstMatch.entries) {
                // Keys are compared ignoring case and existing ones win, so a first row holding
                // "Name" keeps its value and skips the match's "name".
                if (mutableRow.keys.none { key -> key.equals(fieldInMatch.key, true) }) {
                    mutableRow[fieldInMatch.key] = fieldInMatch.value
                }
            }
        }

        mutableRow
    }
}

fun List<Map<String, RowValue>>.convertRowsToResources(resourceDefinition: SVCResourceDefinition): List<ExUnoResource> {
    if (this.isEmpty()) {
        return emptyList()
    }

    // Definitions from all commands and all stat files are flattened once and reused for every
    // row.
    val metricDefinitionsFromCommands =
        resourceDefinition.commandToMetrics.values.flatten()
    val metricDefinitionsFromStatFiles =
        resourceDefinition.statsFileToMetrics.values.flatten()

    return this.mapNotNull { row ->
        val metricsFromCommands = createMetricsFromRow(metricDefinitionsFromCommands, row)
        val metricsFromStatFiles = createMetricsFromRow(metricDefinitionsFromStatFiles, row)
        // Only stat-file metrics get the sample time; command metrics keep their own timestamps.
        specifyTimestampOfStatFileMetrics(row, metricsFromStatFiles)

        val metrics = listOf(metricsFromCommands, metricsFromStatFiles).flatten()

        // A name-calculation failure is logged and leaves name null, so the unnamed toResource
        // overload is used instead of dropping the row.
        val name = try {
            resourceDefinition.calculateResourceName(metrics)
        }
        catch (e: SVCResourceDefinition.NameCalculationFunction.NameCalculationException) {
            ExUnoLogger.warn(e.message)

            null
        }

        try {
            if (name == null) {
                resourceDefinition.toResource(metrics)
            } else {
                resourceDefinition.toResource(name, metrics)
            }
        } catch (e: KeyNotSpecifiedException) {
            ExUnoLogger.warn("Unable to create an instance of ${resourceDefinition.typeLabel} due to missing metric keys.", e)
            null
        }
    }
}

/**
 * Changes the timestamp property of the given metrics to the epoch milliseconds time that they were gathered
 * as specified by the value of [StatsFile.StatsFileType.VirtualDisk.SampleTimeInSecondsSinceEpoch]
 */
fun specifyTimestampOfStatFileMetrics(row: Map<String, RowValue>, metrics: List<ExUnoMetric>){
    if (metrics.isEmpty()) {
        return
    }

    // A missing or non-Long sample column leaves timestamps untouched; for example 1700000000
    // seconds becomes 1700000000000 milliseconds.
    val sampleEpochSeconds = (row[StatsFile.StatsFileType.VirtualDisk.SampleTimeInSecondsSinceEpoch.header] as? RowValue.Long) ?: return
    val sampleMillisecondsSinceEpoch = sampleEpochSeconds.value * 1000
    val date = Date(sampleMillisecondsSinceEpoch)
    metrics.forEach {
        it.setTimestampProperty(date)
    }
}

private fun createMetricsFromRow(metricDefinitions: List<SVCMetricDefinition.FieldBased>, row: Map<String, RowValue?>): List<ExUnoMetric> {
    // A definition whose field is absent or null in the row yields no metric, and each value
    // reaches toMetric in its own type.
    return metricDefinitions.mapNotNull { svcMetricDefinition ->
        val rowValue = row[svcMetricDefinition.field.mapFrom] ?: return@mapNotNull null

        try {
            when (rowValue) {
                is RowValue.BigInteger -> svcMetricDefinition.toMetric(rowValue.value)
                is RowValue.Boolean -> svcMetricDefinition.toMetric(rowValue.value)
                is RowValue.Int -> svcMetricDefinition.toMetric(rowValue.value)
                is RowValue.Double -> svcMetricDefinition.toMetric(rowValue.value)
                is RowValue.Long -> svcMetricDefinition.toMetric(rowValue.value)
                is RowValue.String -> svcMetricDefinition.toMetric(rowValue.value)
            }
        } catch (e: InvalidValueException) {
            // A rejected value is logged and skipped alone, so the row's other metrics are still
            // produced.
            ExUnoLogger.warn(e)
            null
        }
    }
}
