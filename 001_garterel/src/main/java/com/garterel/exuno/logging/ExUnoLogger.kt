/*
 * Routes log calls to a per-thread stack of ILogger instances, so the logger most recently passed
 * to set on a thread handles that thread's messages until a matching unset pops it. Each level,
 * fatal through trace, follows one pattern: a private whenXEnabled helper reads the top logger
 * through get and runs the call only when that logger reports the level as enabled. The public
 * string, throwable and vararg overloads prefix the message with a caller class name from a
 * per-thread ExUnoSecurityManager. The internal inline lambda overloads pass their text unchanged
 * and build it only when the level is on. When unset empties a thread's stack, both thread-local
 * values are removed.
 */
package com.garterel.exuno.logging

import java.util.EmptyStackException
import java.util.Stack

object ExUnoLogger {

    /**
     * Inheritable, so a thread started while a stack is set gets the parent's very Stack object
     * rather than a copy, and pushes or pops in either thread affect both.
     */
    private val threadLocalLogger = InheritableThreadLocal<Stack<ILogger>>()
    /**
     * Per-thread cache for getCallerClassName, created on first use and removed together with the
     * stack.
     */
    private val securityManager = InheritableThreadLocal<ExUnoSecurityManager>()

    /**
     * Returns null when no stack exists (peek on the null platform value throws
     * NullPointerException), when the stack is empty, or when null itself sits on top.
     */
    fun get(): ILogger? {
        return try {
            threadLocalLogger.get().peek()
        } catch (e: EmptyStackException) {
            null
        } catch (e: NullPointerException) {
            null
        }
    }

    @JvmStatic
    @Synchronized
    fun set(logger: ILogger?) {
        // The first set on a thread creates and stores the stack; later calls reuse it, so nested
        // set/unset pairs restore the outer logger.
        val loggers = threadLocalLogger.get() ?: Stack<ILogger>().apply {
            threadLocalLogger.set(this)
        }
        // A null logger may be pushed; while it is on top, get returns null and every level call
        // on this thread does nothing.
        loggers.push(logger)

        // Runs after the push, so the message reaches the newly set logger if its trace level is
        // on.
        trace("ThreadLocal logger set.")
    }

    @JvmStatic
    @Synchronized
    fun unset() {
        // Logged before the pop, so it reaches the logger being removed.
        trace("Unsetting ThreadLocal logger.")

        threadLocalLogger.get()?.let {
            // The size check keeps an extra unset on an empty stack from throwing.
            if (it.size > 0) it.pop()
            // Once the stack is empty, both thread-locals are cleared, so the next set starts a
            // fresh stack and the next prefixed message creates a new security manager.
            if (it.size == 0) {
                threadLocalLogger.remove()
                securityManager.remove()
            }
        }
    }

    /**
     * False whenever no logger is on top of this thread's stack.
     */
    @JvmStatic
    fun isFatalEnabled(): Boolean = this.get()?.isFatalEnabled ?: false

    /**
     * A null s is still logged, as "Name: null", because the string template prints null.
     */
    @JvmStatic
    fun fatal(s: String?) {
        whenFatalEnabled {
            it.fatal(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun fatal(s: String?, throwable: Throwable?) {
        whenFatalEnabled {
            it.fatal(prependCallerClass(s), throwable)
        }
    }

    /**
     * join() runs inside the gate, so the arguments are joined only when fatal is enabled.
     */
    @JvmStatic
    fun fatal(vararg objects: Any?) {
        whenFatalEnabled {
            it.fatal(prependCallerClass(objects.join()))
        }
    }

    /**
     * The block runs only if fatal is enabled, and its text is logged without the caller class
     * prefix; every level below repeats this pattern.
     */
    internal inline fun fatal(block: () -> String) {
        whenFatalEnabled {
            it.fatal(block())
        }
    }

    internal inline fun fatal(throwable: Throwable, block: () -> String) {
        whenFatalEnabled {
            it.fatal(block(), throwable)
        }
    }

    /**
     * Shared gate for fatal calls: a missing top logger and a disabled level both skip block.
     */
    private inline fun whenFatalEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isFatalEnabled) {
                block(it)
            }
        }
    }

    @JvmStatic
    fun isErrorEnabled(): Boolean = this.get()?.isErrorEnabled ?: false

    @JvmStatic
    fun error(s: String?) {
        whenErrorEnabled {
            it.error(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun error(s: String?, throwable: Throwable?) {
        whenErrorEnabled {
            it.error(prependCallerClass(s), throwable)
        }
    }

    @JvmStatic
    fun error(vararg objects: Any?) {
        whenErrorEnabled {
            it.error(prependCallerClass(objects.join()))
        }
    }

    internal inline fun error(block: () -> String) {
        whenErrorEnabled {
            it.error(block())
        }
    }

    internal inline fun error(throwable: Throwable, block: () -> String) {
        whenErrorEnabled {
            it.error(block(), throwable)
        }
    }

    private inline fun whenErrorEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isErrorEnabled) {
                block(it)
            }
        }
    }

    @JvmStatic
    fun isWarnEnabled(): Boolean = this.get()?.isWarnEnabled ?: false

    @JvmStatic
    fun warn(s: String?) {
        whenWarnEnabled {
            it.warn(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun warn(s: String?, throwable: Throwable?) {
        whenWarnEnabled {
            it.warn(prependCallerClass(s), throwable)
        }
    }

    @JvmStatic
    fun warn(vararg objects: Any?) {
        whenWarnEnabled {
            it.warn(prependCallerClass(objects.join()))
        }
    }

    internal inline fun warn(block: () -> String) {
        whenWarnEnabled {
            it.warn(block())
        }
    }

    internal inline fun warn(throwable: Throwable, block: () -> String) {
        whenWarnEnabled {
            it.warn(block(), throwable)
        }
    }

    private inline fun whenWarnEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isWarnEnabled) {
                block(it)
            }
        }
    }

    @JvmStatic
    fun isInfoEnabled(): Boolean = this.get()?.isInfoEnabled ?: false

    @JvmStatic
    fun info(s: String?) {
        whenInfoEnabled {
            it.info(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun info(s: String?, throwable: Throwable?) {
        whenInfoEnabled {
            it.info(prependCallerClass(s), throwable)
        }
    }

    @JvmStatic
    fun info(vararg objects: Any?) {
        whenInfoEnabled {
            it.info(prependCallerClass(objects.join()))
        }
    }

    internal inline fun info(block: () -> String) {
        whenInfoEnabled {
            it.info(block())
        }
    }

    internal inline fun info(throwable: Throwable, block: () -> String) {
        whenInfoEnabled {
            it.info(block(), throwable)
        }
    }

    private inline fun whenInfoEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isInfoEnabled) {
                block(it)
            }
        }
    }

    @JvmStatic
    fun isDebugEnabled(): Boolean = this.get()?.isDebugEnabled ?: false

    @JvmStatic
    fun debug(s: String?) {
        whenDebugEnabled {
            it.debug(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun debug(s: String?, throwable: Throwable?) {
        whenDebugEnabled {
            it.debug(prependCallerClass(s), throwable)
        }
    }

    @JvmStatic
    fun debug(vararg objects: Any?) {
        whenDebugEnabled {
            it.debug(prependCallerClass(objects.join()))
        }
    }

    internal inline fun debug(block: () -> String) {
        whenDebugEnabled {
            it.debug(block())
        }
    }

    internal inline fun debug(throwable: Throwable, block: () -> String) {
        whenDebugEnabled {
            it.debug(block(), throwable)
        }
    }

    private inline fun whenDebugEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isDebugEnabled) {
                block(it)
            }
        }
    }

    @JvmStatic
    fun isTraceEnabled(): Boolean = this.get()?.isTraceEnabled ?: false

    @JvmStatic
    fun trace(s: String?) {
        whenTraceEnabled {
            it.trace(prependCallerClass(s))
        }
    }

    @JvmStatic
    fun trace(s: String?, throwable: Throwable?) {
        whenTraceEnabled {
            it.trace(prependCallerClass(s), throwable)
        }
    }

    @JvmStatic
    fun trace(vararg objects: Any?) {
        whenTraceEnabled {
            it.trace(prependCallerClass(objects.join()))
        }
    }

    internal inline fun trace(block: () -> String) {
        whenTraceEnabled {
            it.trace(block())
        }
    }

    internal inline fun trace(throwable: Throwable, block: () -> String) {
        whenTraceEnabled {
            it.trace(block(), throwable)
        }
    }

    private inline fun whenTraceEnabled(block: (ILogger) -> Unit) {
        this.get()?.let {
            if (it.isTraceEnabled) {
                block(it)
            }
        }
    }

    //=====================================================
    // Private
    //=====================================================
    private fun prependCallerClass(s: String?): String = "${getCallerClassName()}: ${s}"

    /**
     * Caches one ExUnoSecurityManager per thread on first use; the same fixed argument 4 is passed
     * for every public level method, each of which reaches here through prependCallerClass.
     */
    private fun getCallerClassName(): String {
        val mgr = securityManager.get() ?: ExUnoSecurityManager().apply {
            securityManager.set(this)
        }
        return mgr.getCallerClassName(4)
    }
}
