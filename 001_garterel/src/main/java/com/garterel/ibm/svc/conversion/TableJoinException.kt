/*
 * Exception for table join failures, with an optional underlying cause.
 */
package com.garterel.ibm.svc.conversion

class TableJoinException(override val message: String, override val cause : Throwable?) : Exception(message, cause) {
    constructor(message: String) : this(message, null)
}
