/*
 * Defines three framework error definitions as fixed values, each fatal and in the collection
 * issues category, and lists them together through getAll.
 */
package com.garterel.exuno.definition.errors

import com.garterel.exuno.common.ExUnoErrorCategory
import com.garterel.exuno.definition.ErrorDefinition
import com.garterel.exuno.definition.IErrorDefinition

/**
 * The errors the framework itself reports, whatever the collector.
 */
object ExUnoErrorDefinitions {
    val internal: ErrorDefinition = FatalErrorDefinition("internal", "Internal Error").withCategory(ExUnoErrorCategory.COLLECTION_ISSUES)
    val connectionTestFailure: ErrorDefinition = FatalErrorDefinition("connection_test_failure", "Connection Test Failure").withCategory(ExUnoErrorCategory.COLLECTION_ISSUES)
    val unknown: ErrorDefinition = FatalErrorDefinition("unknown", "Unknown Error").withCategory(ExUnoErrorCategory.COLLECTION_ISSUES)

    /**
     * Builds a new list on each call, in the order internal, connection test failure, unknown.
     */
    fun getAll(): Collection<IErrorDefinition> = listOf(internal, connectionTestFailure, unknown)
}
