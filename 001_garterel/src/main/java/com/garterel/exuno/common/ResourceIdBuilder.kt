package com.garterel.exuno.common

/**
 * This reflects the standard format by which resource types and
 * their identifiers are logged.
 * Think of it like Metric Tag/Metric Value pairs, where it's the
 * developer's responsibility to understand the relationship between
 * the pieces of the ID.
 *
 * <br></br>NOTE: Only the basic use case of creating a metric ID with a delimter is supported.
 * Do not use this class directly with functional changes to its behavior if you intend to be able to automatically
 * upgrade consistently with the standard Ex Uno implementation.
 * While the methods remain public methods, these should not be changed.
 *
 * Metric IDs are validated and constructed as follows:
 * - Creates a Resource Type from a non-null {@link String}. Throws an {@link IllegalArgumentException} if null.
 * - A key metric can exist as the {@link String} representation of
 * both a metric type and a metric value.
 * - Other supported behaviors of the full constructor are deprecated.
 *
 * - The basic use of creating a new Resource ID with a resource type, metric type and metric value will still work.
 * If either the metricType or metricValue is null, the value will not be a key metric.
 *
 */
open class ResourceIdBuilder {

    /**
     * For use with the multiple-key-metric constructor.
     * @param resourceType Technical reference to the kind of object which was processed.
     * @param metricType Name of the first key metric, the name of the metric tag of the resource in the monitored product.
     * @param metricValue Value of the first key metric, the value of the metric tag on the resource in the monitored product
     */
    constructor(resourceType: String?, metricType: String?, metricValue: String?) : this(resourceType) {
        // Delegates to the single-argument constructor first, so a null resource type throws
        // before any key metric is considered.
        addKeyMetric(metricType, metricValue)
    }

    /**
     * The Constructor of the {@link ResourceIdBuilder} requires
     * a base Resource Type.
     * @param resourceType Technical reference to the kind of object
     *    which was processed. Throws an {@link IllegalArgumentException} if null.
     */
    constructor(resourceType: String?) {
        // Throws IllegalArgumentException with this message when resourceType is null.
        requireNotNull(resourceType) { "Resource Type may not be null" }
        this.resourceType = resourceType
    }

    /**
     * Character to use to split different item types
     */
    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    @get:JvmName("getDelimiterProperty")
    @set:JvmName("setDelimiterProperty")
    var delimiter = " | "
    /**
     * Word to use to relate the types with their values
     */
    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    @get:JvmName("getPointerProperty")
    @set:JvmName("setPointerProperty")
    var pointer = " => "

    /**
     * Determines whether to include the Metric Type in the identifier
     */
    private var includeMetricType = true
    /**
     * Determines whether to include the Metric Value in the identifier
     */
    private var includeMetricValue = true

    private val resourceType: String
    /**
     * A sorted map keeps key metrics ordered by type name, so the built ID is identical regardless
     * of insertion order; adding the same type twice keeps only the latest value.
     */
    private val keyMetrics = sortedMapOf<String, String>()

    /**
     * @param metricType Name of the first key metric, the name of the metric tag of the resource in the monitored product. Denotes a key metric along with the value.
     * @param metricValue Value of the first key metric, the value of the metric tag on the resource in the monitored product. Denotes a key metric along with the name.
     */
    open fun addKeyMetric(metricType:String?, metricValue:String?) {
        // The pair is stored only when both type and value are non-null; otherwise the call does
        // nothing.
        metricType?.let{ mType -> metricValue?.let { mValue -> keyMetrics[mType] = mValue } }
    }

    /**
     * Constructs a resource ID string that is guaranteed to be lexically identical for the same key metric constraints.
     * This is useful for comparisons between IDs but should otherwise be treated as an opaque object.
     * @return The Resource ID represented by this object.
     */
    open fun build(): String = StringBuilder(resourceType).apply {
        // For resource type "vm" with metrics {host: a, id: 7} and default settings the result is
        // "vm | host => a | id => 7".
        keyMetrics.forEach { (type, value) ->
            when {
                includeMetricType && includeMetricValue -> append(delimiter).append(type).append(pointer).append(value)
                includeMetricType                       -> append(delimiter).append(type)
                // When both flags are false each metric contributes nothing and only the resource
                // type remains.
                includeMetricValue                      -> append(delimiter).append(value)
            }
        }
    }.toString()

    /**
     * The explicit getter and setter exist alongside the property, whose accessors are renamed
     * with JvmName so the JVM signatures do not clash.
     */
    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun getDelimiter(): String = delimiter

    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun setDelimiter(delimiter: String?) {
        // A null argument leaves the current delimiter unchanged.
        this.delimiter = delimiter ?: return
    }

    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun getPointer(): String = pointer

    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun setPointer(pointer: String?) {
        // A null argument leaves the current pointer unchanged.
        this.pointer = pointer ?: return
    }

    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun setIncludeMetricType(includeMetricType: Boolean) {
        // Changing this flag changes every ID built afterward, so IDs built with different
        // settings do not compare equal.
        this.includeMetricType = includeMetricType
    }

    @Deprecated("The format of Ex Uno resource IDs is standardized and its implementation details should not be of interest to consumers")
    open fun setIncludeMetricValue(includeMetricValue: Boolean) {
        this.includeMetricValue = includeMetricValue
    }
}
