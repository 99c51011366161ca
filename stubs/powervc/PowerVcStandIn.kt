// Stand-in for an IBM PowerVC appliance (not a PowerVC): a plain HTTPS server on 127.0.0.1 that answers the
// requests listed in data/walk.txt with the documents under data/, on the login port and on the version port.
package powervc

import io.vertx.core.Vertx
import io.vertx.core.http.HttpMethod
import io.vertx.core.http.HttpServerOptions
import io.vertx.core.http.HttpServerRequest
import io.vertx.core.json.JsonObject
import io.vertx.core.net.PemKeyCertOptions
import java.io.Closeable
import java.io.File
import java.util.concurrent.CompletableFuture

/**
 * Every login gets this same token, and it never expires here. The Keystone token service PowerVC
 * uses for /v3/auth/tokens issues a new token per login, and that token expires.
 */
const val TOKEN = "stand-in-token"

class PowerVcStandIn(
    private val port: Int = 5000,
    private val versionPort: Int = 443,
    private val username: String = "admin",
    private val password: String = "passw0rd",
    private val dataDir: File = File("stubs/powervc/data")
) : Closeable {
    private val vertx = Vertx.vertx()

    /** "METHOD /path" to (status, document or null) */
    private val walk = document("walk.txt").lines().filter { it.isNotBlank() }.map { it.trim().split(Regex("\\s+")) }
        .associate { (method, path, status, file) -> "$method $path" to Pair(status.toInt(), file.takeIf { it != "-" }) }

    fun start(): PowerVcStandIn {
        val pem = File(dataDir, "stand-in.pem").path
        val options = HttpServerOptions().setSsl(true).setKeyCertOptions(PemKeyCertOptions().setKeyPath(pem).setCertPath(pem))
        for (listenPort in setOf(port, versionPort)) {
            val listening = CompletableFuture<Unit>()
            vertx.createHttpServer(options)
                .requestHandler { request -> request.bodyHandler { body -> answer(request, body.toString()) } }
                .listen(listenPort, "127.0.0.1") { if (it.succeeded()) listening.complete(Unit) else listening.completeExceptionally(it.cause()) }
            listening.get()
        }
        return this
    }

    private fun answer(request: HttpServerRequest, body: String) {
        val response = request.response()
        val (status, file) = walk["${request.method()} ${request.path()}"] ?: return response.setStatusCode(404).end()
        if (request.method() == HttpMethod.POST && request.path() == "/v3/auth/tokens") {
            val user = JsonObject(body).getJsonObject("auth").getJsonObject("identity").getJsonObject("password").getJsonObject("user")
            if (user.getString("name") != username || user.getString("password") != password) {
                return response.setStatusCode(401).end("""{"error":{"code":401,"title":"Unauthorized","message":"The request you have made requires authentication."}}""")
            }
            response.putHeader("X-Subject-Token", TOKEN)
        } else if (request.path() != "/powervc/version" && request.getHeader("X-Auth-Token") != TOKEN) {
            return response.setStatusCode(401).end()
        }
        response.statusCode = status
        if (file == null) response.end()
        else response.putHeader("Content-Type", "application/json").end(document(file).replace("{base}", "https://${request.host()}"))
    }

    /** A data file without its heading comment lines. */
    private fun document(name: String) = File(dataDir, name).readLines().filterNot { it.startsWith("#") }.joinToString("\n")

    override fun close() {
        val closed = CompletableFuture<Unit>()
        vertx.close { closed.complete(Unit) }
        closed.get()
    }
}

/** Starts the stand-in: `port=5000 version_port=443 username=admin password=passw0rd` (all optional). */
fun main(args: Array<String>) {
    val settings = args.associate { it.substringBefore('=') to it.substringAfter('=') }
    val standIn = PowerVcStandIn(
        settings["port"]?.toInt() ?: 5000, settings["version_port"]?.toInt() ?: 443,
        settings["username"] ?: "admin", settings["password"] ?: "passw0rd"
    ).start()
    println("PowerVC stand-in on https://127.0.0.1:${settings["port"] ?: 5000} (login) and :${settings["version_port"] ?: 443} (version)")
    Runtime.getRuntime().addShutdownHook(Thread { standIn.close() })
    Thread.currentThread().join()
}
