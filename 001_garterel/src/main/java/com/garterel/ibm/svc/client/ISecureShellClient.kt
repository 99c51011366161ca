/*
 * Describes a closeable client that runs a Command and returns either an ExecutionResult or parsed
 * table rows.
 */
package com.garterel.ibm.svc.client

import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.conversion.RowValue

interface ISecureShellClient : AutoCloseable {
    fun runCommand(command: Command): ExecutionResult
    fun getTable(command: Command): List<Map<String, RowValue>>
    fun scpIOStatsDumpFile(filename: String): String
}
