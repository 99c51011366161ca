/*
 * Extensions give a relationship's two resource IDs and its types.
 */
package com.garterel.exuno.result

internal inline val IRelationship.resourceIds: Pair<String, String> get() = resourceOneId to resourceTwoId

/**
 * The set holds one element when both resources share a type.
 */
internal inline val IRelationship.resourceTypes: Set<String> get() = setOf(resourceOneType, resourceTwoType)
