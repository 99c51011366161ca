/*
 * Defines the event contract, its ordered severity levels, and ExUnoEvent, the plain value class
 * that implements it.
 */
package com.garterel.exuno.result

/**
 * An event raised on a resource.
 */
interface IResourceEvent {
    val type: String
    val typeLabel: String
    val severity: Severity
    val message: String?
    val recommendation: String?

    /**
     * Ordered from least to most severe.
     */
    enum class Severity {
        DEBUG, INFO, WARNING, SERIOUS, CRITICAL, FATAL;

        // The ordinal, so reordering the constants changes every value: WARNING is 2 and CRITICAL
        // 4.
        fun toInt(): Int = ordinal

        // Compares by declaration order: WARNING.isLessSevere(CRITICAL) is true.
        fun isLessSevere(other: Severity): Boolean = this < other
    }
}

open class ExUnoEvent(
    override val type: String,
    override val typeLabel: String,
    override val severity: IResourceEvent.Severity,
    override val message: String?,
    override val recommendation: String?
) : IResourceEvent {
    override fun toString(): String =
        "$typeLabel ($type) [$severity]: ${message ?: ""}" + (recommendation?.let { " Recommendation: $it" } ?: "")
}
