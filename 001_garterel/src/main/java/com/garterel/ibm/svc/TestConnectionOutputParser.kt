package com.garterel.ibm.svc

/**
 * Output parser for the test connection command, whose output is not parsed
 */
internal object TestConnectionOutputParser : () -> Nothing {
    /**
     * Always throws, so any code path that tries to parse this command's output fails at once.
     */
    override fun invoke(): Nothing {
        throw NotImplementedError("This command is not meant to be parsed")
    }
}
