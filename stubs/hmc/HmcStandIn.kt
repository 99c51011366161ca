// Stand-in for an IBM HMC (not an HMC): a plain HTTPS server on 127.0.0.1 with a self-signed certificate
// (data/stand-in.pem) that answers the logon (PUT/DELETE /rest/api/web/Logon) and the requests listed in
// data/walk.txt with the documents under data/.
package hmc

import io.vertx.core.Vertx
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.http.HttpServerRequest
import io.vertx.core.net.PemKeyCertOptions
import java.io.Closeable
import java.io.File
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CompletableFuture
import org.apache.commons.text.StringEscapeUtils

const val LOGON_PATH = "/rest/api/web/Logon"

class HmcStandIn(
    private val port: Int = 12443,
    private val username: String = "hscroot",
    private val password: String = "abc123",
    /** Paths answered once with data/busy.xml (500, "Try the operation again") before their document. */
    busyOnce: Set<String> = emptySet(),
    private val dataDir: File = File("stubs/hmc/data")
) : Closeable {
    private val vertx = Vertx.vertx()
    private val busy = Collections.synchronizedSet(busyOnce.toMutableSet())
    /**
     * Every accepted logon gets this one token, and the DELETE logoff leaves it working. A real
     * HMC issues a session per logon and ends it at logoff.
     */
    val token = "tok-${UUID.randomUUID()}"

    /** "METHOD path" of every request answered, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** "METHOD /path" to (status, document or null) */
    private val walk = document("walk.txt").lines().filter { it.isNotBlank() }.map { it.trim().split(Regex("\\s+")) }
        .associate { (method, path, status, file) -> "$method $path" to Pair(status.toInt(), file.takeIf { it != "-" }) }

    fun start(): HmcStandIn {
        val pem = File(dataDir, "stand-in.pem").path
        val options = HttpServerOptions().setSsl(true).setKeyCertOptions(PemKeyCertOptions().setKeyPath(pem).setCertPath(pem))
        val listening = CompletableFuture<Unit>()
        vertx.createHttpServer(options)
            .requestHandler { request -> request.bodyHandler { body -> answer(request, body.toString()) } }
            .listen(port, "127.0.0.1") { if (it.succeeded()) listening.complete(Unit) else listening.completeExceptionally(it.cause()) }
        listening.get()
        return this
    }

    private fun answer(request: HttpServerRequest, body: String) {
        requests.add("${request.method()} ${request.path()}")
        val response = request.response()
        if (request.path() == LOGON_PATH && request.method() == HttpMethod.PUT) {
            val user = Regex("<UserID[^>]*>(.*)</UserID>").find(body)?.groupValues?.get(1)?.let(StringEscapeUtils::unescapeXml)
            val pass = Regex("<Password[^>]*>(.*)</Password>").find(body)?.groupValues?.get(1)?.let(StringEscapeUtils::unescapeXml)
            return if (user == username && pass == password)
                response.putHeader("Content-Type", "application/vnd.ibm.powervm.web+xml; type=LogonResponse")
                    .end(document("logon.xml").replace("{token}", token))
            else response.setStatusCode(401).putHeader("Content-Type", "application/vnd.ibm.powervm.web+xml")
                .end(document("logon-failed.xml"))
        }
        if (request.getHeader("X-API-Session") != token) return response.setStatusCode(401).end()
        if (request.path() == LOGON_PATH && request.method() == HttpMethod.DELETE) return response.setStatusCode(204).end()
        if (busy.remove(request.path())) {
            return response.setStatusCode(500).putHeader("Content-Type", "application/atom+xml").end(document("busy.xml"))
        }
        // Requests that walk.txt does not list answer 404 here, even where a real HMC would serve
        // them.
        val (status, file) = walk["${request.method()} ${request.path()}"] ?: return response.setStatusCode(404).end()
        response.statusCode = status
        if (file == null) return response.end()
        val type = if (file.endsWith(".json")) "application/vnd.ibm.powervm.pcm.json" else "application/atom+xml"
        response.putHeader("Content-Type", type).end(document(file).replace("{base}", "https://${request.host()}"))
    }

    /** A data file without its heading comment lines. */
    private fun document(name: String) = File(dataDir, name).readLines().filterNot { it.startsWith("#") }.joinToString("\n")

    override fun close() {
        val closed = CompletableFuture<Unit>()
        vertx.close { closed.complete(Unit) }
        closed.get()
    }
}

/** Starts the stand-in: `port=12443 username=hscroot password=abc123` (all optional). */
fun main(args: Array<String>) {
    val settings = args.associate { it.substringBefore('=') to it.substringAfter('=') }
    val standIn = HmcStandIn(
        settings["port"]?.toInt() ?: 12443, settings["username"] ?: "hscroot", settings["password"] ?: "abc123"
    ).start()
    println("HMC stand-in on https://127.0.0.1:${settings["port"] ?: 12443}")
    Runtime.getRuntime().addShutdownHook(Thread { standIn.close() })
    Thread.currentThread().join()
}
