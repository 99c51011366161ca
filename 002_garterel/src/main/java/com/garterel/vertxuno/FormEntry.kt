package com.garterel.vertxuno

/**
 * One form field, name to value, sent form-encoded.
 */
typealias FormEntry = Pair<String, String>
