/*
 * Defines metric definitions that get their values in three ways: from an IField, by reducing one
 * metric across descendant resources, or by combining named metrics on a single resource. Each
 * subclass builds a fresh MetricDefinition through the private constructor. Its builder methods
 * forward to that definition and return the subclass, so calls can be chained. AggregatedRelatives
 * reads integer strings from children and reduces them with its Operation. Aggregate reads numeric
 * metrics of one resource as doubles and lets its own Operation combine them.
 */
package com.garterel.ibm.svc.definition

import com.garterel.exuno.common.ExUnoCategory
import com.garterel.exuno.common.ExUnoUnit
import com.garterel.exuno.definition.IMetricDefinition
import com.garterel.exuno.definition.MetricDefinition
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.result.IResource
import com.garterel.ibm.svc.conversion.IField
import java.math.BigInteger

/**
 * A wrapper around a [MetricDefinition] that all [IMetricDefinition] calls are delegated to.
 * @param metricDefinition the wrapped [MetricDefinition]
 */
sealed class SVCMetricDefinition(protected val metricDefinition: MetricDefinition) : IMetricDefinition by metricDefinition {

    /**
     * The metric name given by each subclass becomes the type of the new MetricDefinition.
     */
    private constructor(type: String, typeLabel: String) : this(MetricDefinition(type, typeLabel))

    class FieldBased(metricName: String, label: String, val field: IField) : SVCMetricDefinition(metricName, label) {

        // Every builder uses apply, so it returns this FieldBased instance and allows chains such
        // as asInteger().asKpi().withDescription("...").
        fun asKey() = apply { metricDefinition.asKey() }

        fun asProperty() = apply { metricDefinition.asProperty() }

        fun asBoolean() = apply { metricDefinition.asBoolean() }

        fun asCounter() = apply { metricDefinition.asCounter() }

        // The varargs become a set, so duplicates collapse: asEnum("on", "on", "off") passes {on,
        // off}.
        fun asEnum(vararg validValues:String) = apply {
            metricDefinition.asEnum(validValues.toSet())
        }

        fun asFloat() = apply { metricDefinition.asFloat() }

        fun asInteger() = apply { metricDefinition.asInteger() }

        fun asString() = apply { metricDefinition.asString() }

        fun withDescription(description: String) = apply { metricDefinition.withDescription(description) }

        fun withUnits(unit: ExUnoUnit) = apply { metricDefinition.withUnits(unit) }

        fun withCategory(category: ExUnoCategory) = apply { metricDefinition.withCategory(category) }

        // Marking a metric as a KPI is done by adding the "KPI" tag.
        fun asKpi() = apply { metricDefinition.withTag("KPI") }

        fun asExternalIdentifier() = apply { metricDefinition.asExternalIdentifier() }

        fun asExternalReferenceToParent() = apply { metricDefinition.asExternalReferenceToParent() }

        fun asResourceGrouping() = apply { metricDefinition.withTag("resource_grouping") }

        // Stores the given status string as metadata under the
        // healthIndicatorEqualsStaticThreshold key.
        fun healthEqualsStaticThreshold(healthStatus: String) = apply {
            metricDefinition.withMetadata(healthIndicatorEqualsStaticThreshold, healthStatus)
        }
    }

    /**
     * relativeAndMetricName maps each descendant ResourceType to the name of the metric read from
     * resources of that type.
     */
    class AggregatedRelatives(metricName: String, label: String, relativeAndMetricName: Map<ResourceType, String>, private val operation: Operation) : SVCMetricDefinition(metricName, label) {
        private val relativeToMetricKey = relativeAndMetricName

        init {
            // With Average and the entry {T to "x"}, this yields "The average value of the x
            // metric from descendants of type " followed by T's labelSingular and a full stop.
            metricDefinition.withDescription("The ${operation.noun.toLowerCase()} value of the ${relativeToMetricKey.values.joinToString()} metric from descendants of type ${relativeToMetricKey.keys.joinToString { it.labelSingular }}.")
            metricDefinition.withCategory(ExUnoCategory("Aggregation"))
        }

        fun asCounter() = apply { metricDefinition.asCounter() }

        fun withUnits(unit: ExUnoUnit) = apply { metricDefinition.withUnits(unit) }

        fun asKpi() = apply { metricDefinition.withTag("KPI") }

        /**
         * Reduces the integer values collected by calculateMetric. Both implementations return
         * null for an empty list.
         */
        sealed class Operation {
            abstract val noun:String
            abstract fun calculate(values:List<BigInteger>): Number?

            object Average: Operation() {
                override val noun: String
                    get() = "average"

                override fun calculate(values: List<BigInteger>): BigInteger? {
                    if(values.isEmpty()) {
                        return null
                    }

                    // Returning early on an empty list means the division below never divides by
                    // zero.
                    var total = BigInteger("0")
                    values.forEach {
                        total += it
                    }


                    // BigInteger division truncates, so [1, 2] gives 3 / 2 = 1, not 1.5.
                    val average = total / BigInteger(values.size.toString())
                    ExUnoLogger.trace("$total / ${values.size} = $average")
                    return average
                }
            }

            object Maximum: Operation() {
                override val noun: String
                    get() = "maximum"

                override fun calculate(values: List<BigInteger>): BigInteger? {
                    if(values.isEmpty()) {
                        return null
                    }
                    // The list is non-empty here, so maxOrNull yields the largest value: [4, 9, 2]
                    // gives 9.
                    return values.maxOrNull()
                }
            }
        }

        /**
         * Reads one value from each child, reduces the list with the operation and may return
         * null. For Average, children holding "5", "7" and "abc" give [5, 7] and then 6.
         */
        fun calculateMetric(children:List<IResource>) : Number? {
            ExUnoLogger.trace("Attempting to calculate a value for aggregate metric with type ${metricDefinition.type} from ${children.size} children")

            // The map is re-keyed by each ResourceType's type so it can be looked up with
            // resource.type. If two entries share a type, toMap keeps the last one.
            val resourceTypeToMetricType = relativeToMetricKey.map { Pair(it.key.type, it.value) }.toMap()

            val values = children.mapNotNull { resource ->
                val metricType = resourceTypeToMetricType[resource.type]
                // A child is skipped when its type is not mapped or it lacks the metric. hasMetric
                // is checked before getMetric is called.
                val metric = metricType?.takeIf { resource.hasMetric(it) }?.let { resource.getMetric(it) }
                // Values that are not whole integers, such as "3.5", give null and are dropped by
                // mapNotNull.
                metric?.stringValue?.toBigIntegerOrNull()
            }

            return operation.calculate(values)
        }
    }

    /**
     * dependentsMetricNames supplies the metrics that Sum adds up and the names used in the
     * description. Difference and Percent read the metric names they hold themselves.
     */
    class Aggregate(metricName: String, label: String, dependentsMetricNames: List<String>, calculation: Operation) : SVCMetricDefinition(metricName, label) {
        private val typesToAggregate = dependentsMetricNames
        private val operation = calculation

        init {
            metricDefinition.withDescription("The ${operation.noun} of ${typesToAggregate.joinToString()} metrics.")
            // The definition is marked as a float because every Operation works on doubles.
            metricDefinition.asFloat()
        }

        fun withUnits(unit: ExUnoUnit) = apply { metricDefinition.withUnits(unit) }

        fun asKpi() = apply { metricDefinition.withTag("KPI") }

        fun withCategory(category:ExUnoCategory) = apply { metricDefinition.withCategory(category) }

        fun healthBelowStaticThreshold(healthyValue: Double) = apply {
            // The threshold is stored in its string form, so 0.5 becomes "0.5".
            metricDefinition.withMetadata(healthIndicatorBelowStaticThreshold, healthyValue.toString())
        }

        sealed class Operation {
            abstract val noun: String
            abstract fun calculate(values: List<Double>): Number?

            object Sum: Operation() {
                override val noun: String
                    get() = "sum"

                override fun calculate(values: List<Double>): Number? {
                    if(values.isEmpty()) {
                        return null
                    }

                    // Example: [1.5, 2.0] gives 3.5. An empty list returns null, not 0.0.
                    var summation = 0.0
                    values.forEach {
                        summation += it
                    }
                    return summation
                }
            }

            /**
             * Holds the names of the two metrics that calculateMetric fetches in this order.
             */
            class Difference(val minuend: String, val subtrahend: String) : Operation() {
                override val noun: String
                    get() = "difference"

                override fun calculate(values: List<Double>): Number? {
                    if(values.size != 2) {
                        ExUnoLogger.warn("Unable to calculate difference between metrics: didn't contain 2 values")
                        return null
                    }

                    // The order matters: the minuend's value minus the subtrahend's value.
                    return values[0] - values[1]
                }
            }

            /**
             * Despite the noun "ratio", the result is a percentage: a usage of 25 with a total of
             * 200 gives 12.5.
             */
            class Percent(val usage: String, val total: String) : Operation() {
                override val noun: String
                    get() = "ratio"

                override fun calculate(values: List<Double>): Number? {
                    if(values.size != 2) {
                        ExUnoLogger.warn("Unable to calculate metric percentage: didn't contain 2 values")
                        return null
                    }

                    // A zero total returns null instead of letting double division produce
                    // Infinity or NaN.
                    if(values[1]==0.toDouble()) {
                        ExUnoLogger.warn("Unable to calculate metric percentage: cannot divide by zero")
                        return null
                    }

                    return (100 * values[0]) / values[1]
                }
            }

        }

        fun calculateMetric(resource: IResource) : Number? {
            ExUnoLogger.trace("Attempting to calculate a value for sum metric with type ${metricDefinition.type} from ${typesToAggregate.joinToString()} metrics")

            // For Difference and Percent, a missing metric makes calculateMetric return null
            // before calculate runs. The list passed on therefore always has two values.
            return if(operation is Operation.Difference) {
                val minuendValue = resource.getMetricNumberValue(operation.minuend) ?: return null
                val subtrahendValue = resource.getMetricNumberValue(operation.subtrahend) ?: return null
                operation.calculate(listOf(minuendValue.toDouble(), subtrahendValue.toDouble()))
            } else if(operation is Operation.Percent) {
                val usageValue = resource.getMetricNumberValue(operation.usage) ?: return null
                val totalValue = resource.getMetricNumberValue(operation.total) ?: return null

                operation.calculate(listOf(usageValue.toDouble(), totalValue.toDouble()))
            } else {
                // Every metric on the resource whose type is listed is included, so a repeated
                // type is counted more than once.
                val values = resource.metrics
                        .filter { typesToAggregate.contains(it.type) }
                        .map { it.doubleValue }

                operation.calculate(values)
            }
        }

    }

}
