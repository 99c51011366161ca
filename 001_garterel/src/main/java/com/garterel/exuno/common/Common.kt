package com.garterel.exuno.common

/**
 * Marks a value that may be null, for readers of the Java signatures.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class Nullable

/**
 * The indentation prefix used by the toString(spaces) forms.
 */
fun indent(spaces: Int): String = " ".repeat(spaces)

object ExUnoVersion {
    fun getVersion(): String = "6.0"
}

object ExUnoDate {
    /**
     * Both offset sections are optional, so a value without an offset still parses.
     * ISO_LOCAL_DATE_TIME already allows an optional fraction of a second.
     */
    private val FORMAT = java.time.format.DateTimeFormatterBuilder()
        .append(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
        .optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
        .optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
        .toFormatter()

    /**
     * Parses an ISO-8601 date-time, with or without a fraction of a second and a zone offset
     * (Z, +01:00 or +0100); without an offset the local zone is assumed.
     */
    fun toDate(s: String): java.util.Date {
        // Leading and trailing whitespace is trimmed; any other text that does not match throws
        // DateTimeParseException.
        val parsed = FORMAT.parse(s.trim())
        // Only a parsed offset supports OFFSET_SECONDS. For example, 10:00+01:00 becomes 09:00
        // UTC.
        val instant = if (parsed.isSupported(java.time.temporal.ChronoField.OFFSET_SECONDS))
            java.time.OffsetDateTime.from(parsed).toInstant()
        else
            java.time.LocalDateTime.from(parsed).atZone(java.time.ZoneId.systemDefault()).toInstant()
        return java.util.Date.from(instant)
    }
}
