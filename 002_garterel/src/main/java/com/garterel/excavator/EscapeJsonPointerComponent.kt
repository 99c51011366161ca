package com.garterel.excavator

/**
 * JSON Pointer (RFC 6901) name mangler. According to the spec:
 * > Because the characters '~' (%x7E) and '/' (%x2F) have special
 * > meanings in JSON Pointer, '~' needs to be encoded as '~0' and '/'
 * > needs to be encoded as '~1' when these characters appear in a
 * > reference token.
 */
private object EscapeJsonPointerComponent : (String) -> String {
    /**
     * Order matters: escaping "~" first keeps the "~" introduced by "~1" from being re-escaped, so
     * "a/b" becomes "a~1b", not "a~01b".
     */
    override fun invoke(component: String) = component.replace("~", "~0").replace("/", "~1")
}

/**
 * JSON Pointer of this path, e.g. ["a", "b/c"] gives "/a/b~1c"; an empty path gives "" (the whole
 * document).
 */
fun List<String>.toJsonPointer(): String = joinToString("") { "/" + EscapeJsonPointerComponent(it) }
