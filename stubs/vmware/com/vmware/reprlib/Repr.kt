// Stand-in for the outside library com.vmware.reprlib, which no package registry serves:
// a small working replacement with only the member the project calls.
package com.vmware.reprlib

/**
 * Python-style repr of strings: quoted, with backslashes, the quote and control characters
 * escaped, so the text stays on one log line.
 */
object Repr {
    fun repr(s: String): String {
        val quote = if ('\'' in s && '"' !in s) '"' else '\''
        return buildString {
            append(quote)
            for (c in s) when {
                c == '\\' || c == quote -> append('\\').append(c)
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' || c == '\u007f' -> append("\\x%02x".format(c.code))
                else -> append(c)
            }
            append(quote)
        }
    }
}
