package com.garterel.ibm.svc.definition

import com.garterel.exuno.definition.IEventDefinition
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.IResourceDefinition
import com.garterel.exuno.definition.ResourceDefinition
import com.garterel.exuno.result.ExUnoEvent
import com.garterel.exuno.result.ExUnoMetric
import com.garterel.exuno.result.ExUnoResource
import com.garterel.exuno.result.IMetric
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.conversion.StatsFile

/**
 * The resource definition includes the [Command]s whose output is read for a resource
 * as well as the [SVCMetricDefinition]s required to interpret the returned data.
 *
 * This class declares the metrics and commands required for a particular IBM resource type.
 */
class SVCResourceDefinition private constructor(private val resourceType: ResourceType, private val resourceDefinition: ResourceDefinition) : IResourceDefinition by resourceDefinition {
    /**
     * Builder state fills through the with* methods; the internal getters expose read-only views
     * of these same collections.
     */
    private val _commandToMetrics: MutableMap<Command, MutableList<SVCMetricDefinition.FieldBased>> = mutableMapOf()
    private val _aggregatedRelativesMetrics: MutableList<SVCMetricDefinition.AggregatedRelatives> = mutableListOf()
    private val _aggregatedMetrics: MutableList<SVCMetricDefinition.Aggregate> = mutableListOf()
    private val _statsFileToMetrics: MutableMap<StatsFile.StatsFileType, MutableList<SVCMetricDefinition.FieldBased>> = mutableMapOf()
    private var nameCalculationFunction: NameCalculationFunction? = null

    /** Field-based metrics grouped by the [Command] whose output they are read from */
    internal val commandToMetrics: Map<Command, List<SVCMetricDefinition.FieldBased>>
        get() = _commandToMetrics

    /** Metrics whose values are aggregated from related resources */
    internal val aggregatedRelativesMetrics: List<SVCMetricDefinition.AggregatedRelatives>
        get() = _aggregatedRelativesMetrics

    /** Metrics whose values are aggregated */
    internal val aggregatedMetrics: List<SVCMetricDefinition.Aggregate>
        get() = _aggregatedMetrics

    /** Field-based metrics grouped by the stats file type they are read from */
    internal val statsFileToMetrics: Map<StatsFile.StatsFileType, List<SVCMetricDefinition.FieldBased>>
        get() = _statsFileToMetrics

    /**
     * Registers field-based metrics read from the output of the given [Command] and adds them
     * to the underlying resource definition.
     */
    fun withFieldBasedMetrics(metricSource: Command, vararg metricDefinitions: SVCMetricDefinition.FieldBased): SVCResourceDefinition {
        // Metrics registered again for the same command are appended to the existing list, not
        // replacing it; duplicates are kept.
        _commandToMetrics.getOrPut(metricSource) { mutableListOf() }.addAll(metricDefinitions)
        // Every with* registration also forwards to the wrapped ResourceDefinition, so the
        // delegated IResourceDefinition view lists the same metrics as these grouped maps.
        resourceDefinition.withMetricDefinitions(metricDefinitions.asList())
        return this
    }

    /**
     * Registers field-based metrics read from the given [StatsFile.StatsFileType] and adds them
     * to the underlying resource definition.
     */
    fun withMetricsFromStatsFiles(statsFile: StatsFile.StatsFileType, vararg metricDefinitions: SVCMetricDefinition.FieldBased): SVCResourceDefinition {
        // Registering the same stats file type again appends to its list, as for commands.
        _statsFileToMetrics.getOrPut(statsFile) { mutableListOf() }.addAll(metricDefinitions)
        resourceDefinition.withMetricDefinitions(metricDefinitions.asList())
        return this
    }

    fun withAggregatedRelativesMetrics(vararg metricDefinitions: SVCMetricDefinition.AggregatedRelatives): SVCResourceDefinition {
        _aggregatedRelativesMetrics.addAll(metricDefinitions)
        resourceDefinition.withMetricDefinitions(metricDefinitions.asList())
        return this
    }

    fun withAggregatedMetrics(vararg metricDefinitions: SVCMetricDefinition.Aggregate): SVCResourceDefinition {
        _aggregatedMetrics.addAll(metricDefinitions)
        resourceDefinition.withMetricDefinitions(metricDefinitions.asList())
        return this
    }

    fun withEventDefinitions(vararg eventDefinitions: IEventDefinition): SVCResourceDefinition {
        resourceDefinition.withEventDefinitions(eventDefinitions.asList())
        return this
    }

    fun withNameCalculationFunction(nameCalculationFunction: NameCalculationFunction): SVCResourceDefinition {
        // Only one name function is kept; a later call replaces the earlier one.
        this.nameCalculationFunction = nameCalculationFunction
        return this
    }

    /**
     * Throws only for MetricValueBased, when any of its required metric types cannot be resolved
     * from the given metrics.
     */
    @Throws(NameCalculationFunction.NameCalculationException::class)
    fun calculateResourceName(metrics: List<ExUnoMetric> = emptyList()): String? {
        // Without a registered function this falls back to None, so the result is null rather than
        // an exception.
        val function = nameCalculationFunction ?: NameCalculationFunction.None
        return when(function) {
            is NameCalculationFunction.MetricValueBased -> buildMetricValueBasedName(function.metricTypes.toList(), metrics)
            is NameCalculationFunction.None -> null
        }
    }

    @Throws(NameCalculationFunction.NameCalculationException::class)
    private fun buildMetricValueBasedName(targetTypes: List<String>, metrics: List<ExUnoMetric>): String {
        val missingTypes = mutableListOf<String>()
        // Each requested type is looked up in order, and the first metric with a matching type
        // wins. A type that has no metric, or whose metric has no string value, goes into
        // missingTypes rather than into the name.
        val values = targetTypes
                .mapNotNull { metricType ->
                    metrics
                            .find { it.type == metricType }
                            ?.stringValue
                            ?: run {
                                missingTypes.add(metricType)
                                null
                            }
                }

        if (missingTypes.isNotEmpty()) {
            val appropriateTense = if (missingTypes.size == 1) "metric" else "metrics"
            // Singular and plural only change the noun; the exception lists every missing type at
            // once, so one failed naming attempt reports all of them.
            throw NameCalculationFunction.NameCalculationException("The following $appropriateTense required to name a ${resourceDefinition.typeLabel} resource could not be found: ${missingTypes.joinToString(", ") }")
        }

        // Values are joined with single spaces in the order given to MetricValueBased. For
        // example, types "a" and "b" with values "x" and "y" give "x y".
        return values.joinToString(" ")
    }

    /**
     * The wrapped definition takes its type and singular label from the ResourceType; that label
     * appears in naming errors.
     */
    constructor(resourceType: ResourceType) : this(resourceType, ResourceDefinition(resourceType.type, resourceType.labelSingular))

    // Delegation by interface leaves toString to Any, so the wrapped definition's text is handed on.
    override fun toString() = resourceDefinition.toString()

    sealed class NameCalculationFunction {
        // The order of metricTypes sets the order of the parts in the built name.
        class MetricValueBased(vararg val metricTypes: String): NameCalculationFunction()
        object None : NameCalculationFunction()
        class NameCalculationException(override val message: String, override val cause: Throwable?) : Exception(message) {
            constructor(message: String) : this(message, null)
        }
    }
}
