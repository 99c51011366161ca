/*
 * Runs storage-system commands over SSH and turns their output into ExecutionResult values or
 * parsed tables. The init block builds one DefaultSessionFactory from the connection info, which
 * sets credentials, host-key checking, an optional key exchange and a timeout; the command runner
 * and SCP downloads both use that factory. runCommand executes a command and classifies the
 * outcome, and for two commands it retries with a prefix. getTable parses successful output and
 * keeps it per command, scpIOStatsDumpFile fetches a dump file as text, and close releases the
 * runner.
 */
package com.garterel.ibm.svc.client

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.common.ExUnoTimer
import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.DataProviderCentricConnectionInfoKeys
import com.garterel.ibm.svc.time
import com.garterel.ibm.svc.conversion.RowValue
import com.jcraft.jsch.JSchException
import com.pastdev.jsch.DefaultSessionFactory
import com.pastdev.jsch.IOUtils
import com.pastdev.jsch.command.CommandRunner
import com.pastdev.jsch.scp.ScpFile
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * The Secure Shell client is responsible for interacting with the IBM SVC system
 * over the Secure Shell protocol.
 *
 * @param connectionInfo client connection information.
 * @param commandRunner wrapper around the `SSH` runner.
 */
internal class SecureShellClient(private val connectionInfo: ConnectionInfo,
                                 commandRunner: CommandRunner? = null) : ISecureShellClient {
  private val commandRunner: CommandRunner
  private val defaultSessionFactory: DefaultSessionFactory

  /**
   * Memo for getTable. It also stores the empty tables from failed commands, so a failed command
   * is not retried while this client lives.
   */
  private val cachedResults = mutableMapOf<Command, List<Map<String, RowValue>>>()

  init {
    // Paired with logSecondsSince under the same label at the end of init, to time construction.
    ExUnoTimer.captureTime("Instantiating Client")

    val factory = DefaultSessionFactory(connectionInfo["username"],
                                        connectionInfo["host"],
                                        connectionInfo["port"].toInt())

    factory.setPassword(connectionInfo["password"])
    // A missing setting defaults to true, which maps to "yes". Only an explicit false turns
    // checking off.
    factory.setConfig("StrictHostKeyChecking",
                      connectionInfo.getBoolean(DataProviderCentricConnectionInfoKeys.StrictHostKeyChecking.toString(),
                                                true).let {
                        when (it) {
                          true -> "yes"
                          else -> "no"
                        }
                      })

    // A missing algorithm becomes "system_default". kex is set only when the value is a key of
    // KEY_EXCHANGE_ALGORITHM_TO_URL; otherwise the session default stays.
    connectionInfo[DataProviderCentricConnectionInfoKeys.KeyExchangeAlgorithm.toString()]
            .let { it ?: "system_default" }
            .also {
              if (KEY_EXCHANGE_ALGORITHM_TO_URL.containsKey(it)) {
                factory.setConfig("kex", it)
              }
            }

    // The setting is multiplied by 1000, so a connection_timeout of 30 is passed as "30000".
    factory.setConfig("ConnectTimeout", "${connectionInfo.getInteger("connection_timeout") * 1000}")

    defaultSessionFactory = factory
    // An injected runner replaces the default one. The factory is still built, because SCP uses
    // it.
    this.commandRunner = commandRunner ?: CommandRunner(defaultSessionFactory)
    ExUnoTimer.logSecondsSince("Instantiating Client")
  }

  override fun runCommand(command: Command): ExecutionResult {
    var executionResult = runCommandWithPrefix(listOf(), command)

    // Any outcome other than Result triggers the retry, including a ThrownException, but only for
    // Node and NodeStats. The second outcome is returned unchanged.
    if (executionResult !is ExecutionResult.Result && command in hashSetOf(Command.Node, Command.NodeStats)) {
      ExUnoLogger.debug("Command execution failed; attempting prefixed version")
      executionResult = runCommandWithPrefix(listOf("svcinfo"), command)
    }

    return executionResult
  }


  private fun runCommandWithPrefix(prefix: List<String>, command: Command): ExecutionResult {
    val commandExecutionResult: ExecutionResult
    // Joined with single spaces, so the prefix ["svcinfo"] puts "svcinfo" before the executable
    // and its parameter texts.
    val commandString = (prefix + command.executable + command.parameters.map { it.text })
            .joinToString(separator = " ")

    val result = try {
      time("Invoking command $commandString") {
        commandRunner.execute(commandString)
      }
    } catch (throwable: Throwable) {
      // The handler either throws or returns a ThrownException, so the exit-code checks below are
      // skipped.
      return commandExceptionHandler(throwable, command, commandString)
    }

    // The exit code wins. Stderr counts only when the exit code is 0, and stderr holding only
    // whitespace still counts as success.
    if (result.exitCode != 0) {
      val message = "The execution of command $commandString returned a non-zero exit code of " +
                    result.exitCode
      ExUnoLogger.warn(message)
      commandExecutionResult = ExecutionResult.NonZeroExitCode(command,
                                                               commandString,
                                                               result.exitCode,
                                                               result.stderr)
    } else if (result.stderr.isNotBlank()) {
      val message = "The execution of command $commandString returned the following to standard error: " +
                    result.stderr
      ExUnoLogger.warn(message)
      commandExecutionResult = ExecutionResult.StandardError(command,
                                                             commandString,
                                                             result.stderr)
    } else {
      val message = "Standard out for command $commandString:\n${result.stdout}"
      ExUnoLogger.trace(message)
      commandExecutionResult = ExecutionResult.Result(command, commandString, result.stdout)
    }

    return commandExecutionResult
  }

  private fun commandExceptionHandler(throwable: Throwable, command: Command, commandString: String): ExecutionResult {
    val hostErrorMessage = "Please verify the Host and Port are correct."
    // Only the cause is inspected, so an UnknownHostException or ConnectException thrown directly
    // falls to the else branch.
    when (throwable.cause) {
      is UnknownHostException -> {
        ExUnoLogger.error(hostErrorMessage)
        // These cases throw instead of returning a result, so they pass out through runCommand and
        // getTable and nothing is cached.
        throw UnknownHostException(hostErrorMessage)
      }
      is ConnectException     -> {
        val message = "Connection timed out. $hostErrorMessage"
        ExUnoLogger.error(message)
        throw TimeoutException(message)
      }
      else                    -> {
        val message = "The execution of command $command raised an exception with message: " +
                      throwable.message
        ExUnoLogger.error(message, throwable)
        return ExecutionResult.ThrownException(command, commandString, throwable)
      }
    }
  }

  override fun getTable(command: Command): List<Map<String, RowValue>> {
    // The block runs only on the first call for each command. Later calls return the stored list.
    return cachedResults.getOrPut(command) {
      val executionResult = runCommand(command)

      if (executionResult is ExecutionResult.Result) {
        command.parse(executionResult.commandString,
                      executionResult.stdOut)
      } else {
        // In order to keep configurations valid, it is
        // necessary to return an empty table in the
        // case that the command does not succeed.
        emptyList()
      }
    }
  }

  override fun scpIOStatsDumpFile(filename: String): String {

    return try {
      // Reads from the fixed /dumps/iostats directory, with filename appended as given.
      ScpFile(defaultSessionFactory,
              "/dumps/iostats/$filename")
              .getInputStream()
              .use {
                // use closes the stream once the content is read, even when copying fails.
                IOUtils.copyToString(it).also { contents ->
                  ExUnoLogger.trace("Content of $filename:${System.lineSeparator()}$contents")
                }
              }
    } catch (throwable: Throwable) {
      // Only these exact exception classes are tolerated; anything else is rethrown
      when (throwable::class) {
        IOException::class, JSchException::class -> {
          // These failures yield "", so callers cannot tell them apart from an empty file.
          ExUnoLogger.warn("Encountered a ${throwable::class} when attempting to retrieve IO Stats Dump file '$filename'",
                           throwable)
          ""
        }
        else                                     -> throw throwable
      }
    }
  }

  override fun close() {
    // Closes only the runner, including an injected one. The session factory is left alone.
    commandRunner.close()
  }
}
