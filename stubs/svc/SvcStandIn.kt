// SVC stand-in: a plain SSH server on 127.0.0.1 that answers the command lines of the IBM SVC
// collector from the data files in stubs/svc/data (see commands.txt there) and serves the IO
// statistics files under /dumps/iostats by SCP. It does not rebuild the device.
package stubs.svc

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.scp.server.ScpCommandFactory
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.command.CommandFactory
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

/** The column delimiter the collector asks for; "|" stands for it in the data files. */
private const val DELIMITER = "\u001F"

/** What the device gives for one command line. */
class Answer(val stdout: String, val exitStatus: Int = 0, val stderr: String = "")

/**
 * Reads commands.txt of [dataDir]: each line "command line<TAB>file[<TAB>exit status<TAB>standard error]".
 * Lines starting with "#" are comments, in commands.txt and at the top of every data file.
 */
fun readAnswers(dataDir: Path): Map<String, Answer> =
        Files.readAllLines(dataDir.resolve("commands.txt")).filter { it.isNotBlank() && !it.startsWith("#") }.associate { line ->
            val parts = line.split('\t')
            val stdout = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }?.let { file ->
                Files.readAllLines(dataDir.resolve(file)).dropWhile { it.startsWith("#") }.joinToString("") { "$it\n" }
            } ?: ""
            parts[0].replace("|", DELIMITER) to Answer(stdout.replace("|", DELIMITER),
                    parts.getOrNull(2)?.toInt() ?: 0, parts.getOrNull(3)?.let { "$it\n" } ?: "")
        }

/** One exec request: writes the answer for its command line and ends with its exit status. */
private class AnswerCommand(private val answer: Answer) : Command {
    private lateinit var out: OutputStream
    private lateinit var err: OutputStream
    private lateinit var exitCallback: ExitCallback

    override fun setInputStream(input: InputStream) {}
    override fun setOutputStream(out: OutputStream) { this.out = out }
    override fun setErrorStream(err: OutputStream) { this.err = err }
    override fun setExitCallback(callback: ExitCallback) { exitCallback = callback }

    override fun start(channel: ChannelSession, env: Environment) {
        out.write(answer.stdout.toByteArray()); out.flush()
        err.write(answer.stderr.toByteArray()); err.flush()
        exitCallback.onExit(answer.exitStatus)
    }

    override fun destroy(channel: ChannelSession) {}
}

/**
 * Starts the stand-in on 127.0.0.1:[port] (0 picks a free port, read it from [SshServer.getPort]),
 * accepting only [user] with [password]. A command line may carry the "svcinfo " prefix; a command
 * line with no answer gets exit status 1 and a CMMVC message, as the device gives.
 */
fun startSvcStandIn(port: Int, user: String, password: String, dataDir: Path = Paths.get("stubs/svc/data")): SshServer {
    val answers = readAnswers(dataDir)
    val commands = CommandFactory { _, commandLine ->
        AnswerCommand(answers[commandLine.removePrefix("svcinfo ")]
                ?: Answer("", 1, "CMMVC6051E An unsupported action was selected."))
    }
    return SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        this.port = port
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { u, p, _ -> u == user && p == password }
        // "scp -f /dumps/iostats/<file>" reads <dataDir>/dumps/iostats/<file>
        fileSystemFactory = VirtualFileSystemFactory(dataDir.toAbsolutePath())
        commandFactory = ScpCommandFactory.Builder().withDelegate(commands).build()
        start()
    }
}

/** Usage: stubs.svc.SvcStandInKt <port> <user> <password> [data directory]. Runs until stopped. */
fun main(args: Array<String>) {
    val server = startSvcStandIn(args[0].toInt(), args[1], args[2], Paths.get(args.getOrElse(3) { "stubs/svc/data" }))
    println("SVC stand-in listening on 127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
