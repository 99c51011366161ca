/*
 * Represents the outcome of running a Command as one of four cases: captured standard output, a
 * non-zero exit code with stderr, a thrown exception, or standard-error text. Only the output case
 * turns into rows, by handing the command, its string and stdout to the command's own output
 * parser.
 */
package com.garterel.ibm.svc.client

import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.conversion.RowValue

sealed class ExecutionResult {
    abstract val command: Command
    abstract val commandString: String

    data class Result(
        override val command: Command,
        override val commandString: String,
        val stdOut: String)
        : ExecutionResult() {
        fun asTable(): List<Map<String, RowValue>> {
            // Blank or whitespace-only output gives an empty list without calling the parser.
            return if (stdOut.isBlank()) {
                listOf()
            } else {
                command.outputParser.parse(command, commandString, stdOut)
            }
        }
    }

    data class NonZeroExitCode(
        override val command: Command,
        override val commandString: String,
        val exitCode: Int,
        val stdErr: String) : ExecutionResult()

    data class ThrownException(
        override val command: Command,
        override val commandString: String,
        val knownException: Throwable)
        : ExecutionResult()

    data class StandardError(
        override val command: Command,
        override val commandString: String,
        val stdErr: String)
        : ExecutionResult()
}
