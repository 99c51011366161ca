/*
 * Stand-in for the host program that loads collectors. That program is not part of this project;
 * this main plays its part and no more: it creates the collector class named on the command line,
 * builds a ConnectionInfo from key=value arguments, wraps both in a DataProvider and runs one call,
 * printing the result.
 *
 *   host.HostKt <collector class> <describe|validate|test|collect> [key=value ...]
 *
 * Log lines go to stderr, at the level named by -Dhost.log (fatal, error, warn, info, debug,
 * trace; default info).
 */
package host

import com.garterel.exuno.DataProvider
import com.garterel.exuno.IDataCollector
import com.garterel.exuno.logging.ILogger
import com.garterel.exuno.request.ConnectionInfo
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    if (args.size < 2) {
        System.err.println("usage: host.HostKt <collector class> <describe|validate|test|collect> [key=value ...]")
        exitProcess(2)
    }
    val collector = Class.forName(args[0]).getDeclaredConstructor().newInstance() as IDataCollector
    val connectionInfo = ConnectionInfo()
    args.drop(2).forEach { arg ->
        val (key, value) = arg.split("=", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        connectionInfo.set(key, value)
    }
    val provider = DataProvider(connectionInfo["host"] ?: "target", collector, connectionInfo, StderrLogger(System.getProperty("host.log", "info")))
    exitProcess(run(provider, args[1]))
}

/**
 * Runs one call and prints its result; returns the exit status, 1 when a validation or test failed.
 */
fun run(provider: DataProvider, call: String): Int {
    when (call) {
        "describe" -> {
            println("${provider.collectorLabel} (${provider.collectorType} ${provider.collectorVersion})")
            println(provider.collectorDescription)
            println(provider.endpointDescription)
            println("\nConnection info:\n${provider.describeConnectionInfo()}")
            @Suppress("DEPRECATION")
            println("\nTest connection:\n${provider.describeTestConnectionResult()}")
            println("\nCollection result:\n${provider.describeCollectionResult()}")
        }
        "validate" -> provider.validateConnectionInfo().also { println(it) }.let { return if (it.failed()) 1 else 0 }
        "test" -> provider.testConnection().also { println(it) }.let { return if (it.failed()) 1 else 0 }
        "collect" -> println(provider.collect())
        else -> {
            System.err.println("unknown call: $call")
            return 2
        }
    }
    return 0
}

/**
 * The logger the host hands to the DataProvider: lines to stderr from the given level up.
 */
class StderrLogger(level: String) : ILogger {
    private val threshold = listOf("trace", "debug", "info", "warn", "error", "fatal").indexOf(level.lowercase()).coerceAtLeast(0)

    override val isTraceEnabled get() = threshold <= 0
    override val isDebugEnabled get() = threshold <= 1
    override val isInfoEnabled get() = threshold <= 2
    override val isWarnEnabled get() = threshold <= 3
    override val isErrorEnabled get() = threshold <= 4
    override val isFatalEnabled get() = true

    private fun log(level: String, s: String?, throwable: Throwable? = null) {
        System.err.println("[$level] $s")
        throwable?.printStackTrace()
    }

    override fun fatal(s: String?) = log("FATAL", s)
    override fun fatal(s: String?, throwable: Throwable?) = log("FATAL", s, throwable)
    override fun error(s: String?) = log("ERROR", s)
    override fun error(s: String?, throwable: Throwable?) = log("ERROR", s, throwable)
    override fun warn(s: String?) = log("WARN", s)
    override fun warn(s: String?, throwable: Throwable?) = log("WARN", s, throwable)
    override fun info(s: String?) = log("INFO", s)
    override fun info(s: String?, throwable: Throwable?) = log("INFO", s, throwable)
    override fun debug(s: String?) = log("DEBUG", s)
    override fun debug(s: String?, throwable: Throwable?) = log("DEBUG", s, throwable)
    override fun trace(s: String?) = log("TRACE", s)
    override fun trace(s: String?, throwable: Throwable?) = log("TRACE", s, throwable)
}
