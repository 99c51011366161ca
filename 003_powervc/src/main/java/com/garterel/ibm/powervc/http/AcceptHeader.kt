/*
 * Declares the shared Accept header that requests JSON, compiled into the ClientKt facade class.
 */
@file:JvmName("ClientKt")

package com.garterel.ibm.powervc.http

import com.garterel.vertxuno.Header

internal val ACCEPT_HEADER = Header("Accept", "application/json")
