/*
 * Declares the logging calls a host supplies: one enabled flag per level from fatal to trace, and
 * for each level a message-only call and a call that also takes a throwable, where both may be
 * null.
 */
package com.garterel.exuno.logging

/**
 * The logger a host hands to the DataProvider; ExUnoLogger writes through it.
 */
interface ILogger {
    val isFatalEnabled: Boolean
    val isErrorEnabled: Boolean
    val isWarnEnabled: Boolean
    val isInfoEnabled: Boolean
    val isDebugEnabled: Boolean
    val isTraceEnabled: Boolean

    fun fatal(s: String?)
    fun fatal(s: String?, throwable: Throwable?)
    fun error(s: String?)
    fun error(s: String?, throwable: Throwable?)
    fun warn(s: String?)
    fun warn(s: String?, throwable: Throwable?)
    fun info(s: String?)
    fun info(s: String?, throwable: Throwable?)
    fun debug(s: String?)
    fun debug(s: String?, throwable: Throwable?)
    fun trace(s: String?)
    fun trace(s: String?, throwable: Throwable?)
}
