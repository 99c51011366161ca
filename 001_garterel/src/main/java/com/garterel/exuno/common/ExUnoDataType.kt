package com.garterel.exuno.common

/**
 * Kind of a metric value.
 */
enum class ExUnoDataType {
    STRING, INTEGER, FLOAT, BOOLEAN, COUNTER, ENUM, DELIMITED_STRING;

    val isString: Boolean get() = this == STRING
    val isBoolean: Boolean get() = this == BOOLEAN
    /**
     * COUNTER counts as numeric and as integer, so isInteger checks also accept counters. Only
     * isCounter tells them apart.
     */
    val isNumeric: Boolean get() = this == INTEGER || this == FLOAT || this == COUNTER
    val isInteger: Boolean get() = this == INTEGER || this == COUNTER
    val isFloat: Boolean get() = this == FLOAT
    val isCounter: Boolean get() = this == COUNTER
    val isEnum: Boolean get() = this == ENUM
    val isDelimitedString: Boolean get() = this == DELIMITED_STRING
}

/**
 * Whether a metric is a measured value, a property of the resource, or part of its identity.
 */
enum class ExUnoMetricClass {
    /**
     * Each value answers exactly one of isMetric, isProperty and isKey.
     */
    METRIC, PROPERTY, KEY;

    val isMetric: Boolean get() = this == METRIC
    val isProperty: Boolean get() = this == PROPERTY
    val isKey: Boolean get() = this == KEY
}

/**
 * How a metric refers to a resource outside the collection.
 */
enum class ExUnoRelationshipReferenceType {
    NONE, IDENTIFIER, REFERENCE_TO_PARENT, REFERENCE_TO_CHILD, REFERENCE_TO_COMPANION
}

enum class ExUnoErrorCategory {
    UNCATEGORIZED, COLLECTION_ISSUES
}

enum class ExUnoErrorSeverity {
    /**
     * In ErrorDefinition, WARNING makes both isFatal and isCritical false.
     */
    WARNING, CRITICAL, FATAL
}
