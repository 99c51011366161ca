package com.garterel.exuno.logging

/**
 * Reads the classes on the calling stack; index 0 is this class.
 */
@Suppress("DEPRECATION", "removal")
internal class ExUnoSecurityManager : SecurityManager() {
    /**
     * Depth 1 is the method that called this one. A depth past the end of the stack throws
     * ArrayIndexOutOfBoundsException.
     */
    fun getCallerClassName(depth: Int): String = classContext[depth].name
}

/**
 * The varargs of a log call, joined by spaces.
 */
internal fun Array<out Any?>.join(): String = joinToString(" ")
