/*
 * Names the units a metric value may carry; toString returns the short label, so UNITLESS prints
 * as nothing and PERCENT prints as %.
 */
package com.garterel.exuno.common

/**
 * Units of a metric value, shown by their label.
 */
enum class ExUnoUnit(private val label: String) {
    UNITLESS(""),
    BYTES("B"),
    MEBIBYTES("MiB"),
    GIBIBYTES("GiB"),
    MBS("MB"),
    MBS_PER_SECOND("MB/s"),
    MICROSECONDS("µs"),
    MILLISECONDS("ms"),
    SECONDS("s"),
    MINUTES("min"),
    OPS("ops"),
    OPS_PER_SECOND("ops/s"),
    PACKETS("packets"),
    PERCENT("%"),
    READS("reads"),
    WRITES("writes");

    override fun toString(): String = label
}
