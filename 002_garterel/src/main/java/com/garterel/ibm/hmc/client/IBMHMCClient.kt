/*
 * Talks to the HMC REST API through a Vert.x web client. runClient builds the client, logs in to
 * get a session token, runs the caller's collection body, then logs out. The token from login is
 * shared state sent on every later GET and on logout, so login must finish first. Each GET
 * response is parsed to JSON, either from the PCM JSON content type or from XML. A 500 reply whose
 * error message asks to try again is resent until maxRetries is reached, and other failures fail
 * that endpoint's future with a readable message.
 */
package com.garterel.ibm.hmc.client

import com.garterel.excavator.MissingKeyException
import com.garterel.excavator.digElement
import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.hmc.MAX_CONCURRENT_REQUESTS
import com.garterel.ibm.hmc.MAX_RETRIES
import com.garterel.ibm.hmc.XML_TEXT_CONTENT
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.ibm.hmc.extensions.toGsonObject
import io.vertx.core.AsyncResult
import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.core.http.HttpMethod
import io.vertx.ext.web.client.HttpResponse
import com.garterel.ibm.hmc.xml.XmlParser
import com.garterel.vertxuno.Defaults
import com.garterel.vertxuno.Header
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.RequestUri
import com.garterel.vertxuno.Session
import com.garterel.vertxuno.TlsConfig
import com.garterel.vertxuno.TlsVerificationPolicy
import com.garterel.vertxuno.WebServiceClient
import com.garterel.vertxuno.collectFutures
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import mu.KotlinLogging
import org.xml.sax.SAXParseException

private val logger = KotlinLogging.logger {}

/** Provides functionality to query endpoints on the IBM HMC*/
class IBMHMCClient(val connectionInfo: ConnectionInfo) : AutoCloseable {
    /**
     * This needs client to be assigned, so closing before runClient has created it throws for an
     * uninitialized lateinit property.
     */
    override fun close() {
        logout()
    }

    /**Vertx's http client.*/
    lateinit var client: WebServiceClient

    /** The host for the HMC connection*/
    val host = InetSocketAddress.createUnresolved(connectionInfo.get("host"), connectionInfo.get("port").toInt())

    /** Should we verify SSL? */
    val verifySsl: TlsVerificationPolicy =
            if (connectionInfo.get("ssl_config") == "Verify") { TlsVerificationPolicy.Verify }
            else { TlsVerificationPolicy.NoVerify }

    /** Access token to use after logging in*/
    var token = ""

    /** How many times should we retry a request to the endpoint before failing */
    val maxRetries: Int = connectionInfo.getInteger(MAX_RETRIES)

    /** The resources to collect, as selected in the connection info */
    val resourcesToCollect: List<IBMHMCResourceDefinition> =
            IBMHMCCollectionResultDefinition.resourcesToCollect(connectionInfo)

    /**
     * mapEmpty drops the response, and otherwiseEmpty turns any failure, including a status other
     * than 204, into an empty success. So a logout problem never fails the chain it is composed
     * into.
     */
    fun logout(): Future<Unit> {
        return client.request(
                method = HttpMethod.DELETE,
                path = RequestUri("/rest/api/web/Logon"),
                headers = listOf(TOKEN_HEADER(token)),
                expectedStatusCodes = setOf(204)
        ).mapEmpty<Unit>().otherwiseEmpty()
    }

    /** Login to the HMC api */
    fun login(): Future<HttpResponse<Buffer>> {
        logger.debug("Logging into $host")
        // This is a separate future so that loginHandler can store the token before callers see
        // the login as complete.
        val future = Future.future<HttpResponse<Buffer>>()
        client.request(
                method = HttpMethod.PUT,
                path = RequestUri("/rest/api/web/Logon"),
                payload = Buffer.buffer(LOGIN_PAYLOAD(connectionInfo)),
                headers = listOf(LOGIN_CONTENT_TYPE),
                expectedStatusCodes = Defaults.SUCCESSFUL_STATUS_CODES,
                logDetail = emptySet()
        ).setHandler{ result ->
            loginHandler(future, result)
        }
        return future
    }

    /** Sends one or more endpoint requests to HMC */
    fun sendGetRequests(requests: Collection<Endpoint>): Future<List<Result<Endpoint>>> {
        logger.debug("Sending requests")
        // Every request is sent before any reply is awaited. Each endpoint's own future reports
        // its outcome, including any retries.
        requests.forEach { sendGetRequest(it) }
        return collectFutures(requests.map { it.future })
    }

    /** Sends an endpoint request to HMC */
    private fun sendGetRequest(endpoint: Endpoint) {
        // Retries call this again with the same Endpoint, so its future and retry count carry over
        // between attempts. 500 is listed as expected so that error bodies reach resultHandler and
        // can be checked for a retry hint.
        client
                .request(
                        method = HttpMethod.GET,
                        path = RequestUri(endpoint.path),
                        headers = listOf(TOKEN_HEADER(token), Header("Accept", "*/*")),
                        expectedStatusCodes = setOf(200, 500)
                ).setHandler {
                    logger.debug("Calling result handler")
                    resultHandler(endpoint, it)
                }
    }

    /** Handles promise for gets requests */
    private fun resultHandler(endpoint: Endpoint, result: AsyncResult<HttpResponse<Buffer>>) {
        val future = endpoint.future
        logger.debug { "Handling result for ENDPOINT [ ${endpoint.path} ]" }
        if (result.succeeded()) {
            logger.debug { "Call to [ ${endpoint.path} ] succeeded" }
            endpoint.result = result.result()
            // The count goes up for each received response, before the status check. With
            // maxRetries 3, the first and second replies that ask for a retry are resent, and the
            // third gives FAIL_MAX_RETRIES, so at most three requests are made.
            endpoint.retries += 1
            // Parsing runs for 200 and 500 alike, because getRequestStatus reads the retry hint
            // from the parsed error body.
            val throwable = setEndpointJsonResult(endpoint, result)
            val requestStatus = getRequestStatus(result, endpoint)
            // A parse failure fails the endpoint without a retry, whatever the status code was.
            if (throwable != null) {
                future.fail(throwable)
            } else {
                checkEndpointStatus(endpoint, requestStatus)
            }
        } else {
            // This branch handles transport errors and status codes outside the expected set. None
            // of these is retried.
            val message = synchronized(result) { getHttpExceptionMessage(result, endpoint) }
            future.fail(ClientException(message))
        }
    }

    /** Completes, retries or fails the endpoint according to its status */
    private fun checkEndpointStatus(endpoint: Endpoint, status: Status) {
        // Only RETRY resends the request. Every other branch settles the future once.
        when (status) {
            Status.SUCCESS -> {
                endpoint.future.complete(endpoint)
            }
            Status.RETRY -> {
                sendGetRequest(endpoint)
            }
            Status.FAIL_MAX_RETRIES -> {
                val toThrow = ClientException("Max retries of $maxRetries exceeded for endpoint ${endpoint.path}. " +
                        "This endpoint has been attempted ${endpoint.retries} times")
                endpoint.future.fail(toThrow)
            }
            Status.FAIL_MISSING_ERROR_MESSAGE -> {
                val toThrow = ClientException("There was no retry message for endpoint ${endpoint.path}. " +
                        "Will not retry. This endpoint has been attempted ${endpoint.retries} times")
                endpoint.future.fail(toThrow)
            }
            Status.FAIL_UNKNOWN -> {
                val toThrow = ClientException("Unknown error occurred for endpoint ${endpoint.path}. " +
                        "This endpoint has been attempted ${endpoint.retries} times")
                endpoint.future.fail(toThrow)
            }
        }
    }

    /** Determines what action the client should take with the endpoint result */
    private fun getRequestStatus(result: AsyncResult<HttpResponse<Buffer>>, endpoint: Endpoint): Status {
        // Any status other than 500 counts as success, since only 200 and 500 are expected here.
        return if (result.result().statusCode() == 500) {
            var shouldRetry: Boolean
            try {
                // A null jsonResult gives a null message, and a missing key throws
                // MissingKeyException. Both mean no retry.
                val err = endpoint.jsonResult?.digElement(
                        listOf("entry", "content", "HttpErrorResponse:HttpErrorResponse", "Message", XML_TEXT_CONTENT),
                        emptyList())
                        ?.asString
                // A retry happens only when the error text contains this exact, case-sensitive
                // phrase.
                shouldRetry = err?.contains("Try the operation again") ?: false
            } catch(e: MissingKeyException) {
                logger.debug { "Could not find Error Message in endpoint ${endpoint.path}. Will not retry." }
                shouldRetry = false
            }
            when {
                shouldRetry && endpoint.retries < maxRetries -> Status.RETRY
                shouldRetry && endpoint.retries >= maxRetries -> Status.FAIL_MAX_RETRIES
                // A 500 whose message exists but lacks the phrase also ends here, not only one
                // with no message at all.
                !shouldRetry -> Status.FAIL_MISSING_ERROR_MESSAGE
                else -> Status.FAIL_UNKNOWN
            }
        } else { Status.SUCCESS }
    }

    /** Sets the result for an endpoint in the form of a json object */
    private fun setEndpointJsonResult(endpoint: Endpoint, result: AsyncResult<HttpResponse<Buffer>>): Throwable? {
        var throwable: Throwable? = null
        val jsonObject =
                when(result.result().headers().get("Content-Type")){
                "application/vnd.ibm.powervm.pcm.json" -> result.result().toGsonObject()
                else -> {
                    // Only SAXParseException becomes a ClientException. Other exceptions from
                    // parsing propagate out of this method.
                    try{
                        XmlParser.parse(result.result().bodyAsString())
                    } catch(e: SAXParseException) {
                        logger.warn { "Could not parse XML from endpoint: ${endpoint.path} " +
                                "with result ${endpoint.result?.bodyAsString()}" }
                        throwable = ClientException("Could not parse XML from endpoint: ${endpoint.path} " +
                                "with result ${endpoint.result?.bodyAsString()}")
                        null
                    }
                }
            }
        // This is set even when parsing failed, so a null here marks an unparsed body.
        endpoint.jsonResult = jsonObject
        return throwable
    }

    /** Returns a string with a message for why the http request failed */
    fun getHttpExceptionMessage(result: AsyncResult<HttpResponse<Buffer>>, endpoint: Endpoint): String{
        val cause = result.cause()
        val message: String = when {
            // These specific status codes get fixed hints. An unlisted code falls back to the
            // exception's own message.
            cause is HttpClient.UnexpectedStatusCodeException -> {
                when {
                    cause.response.statusCode() == 400 -> "Missing or invalid information."
                    cause.response.statusCode() == 401 -> "Username or Password is incorrect."
                    cause.response.statusCode() == 403 -> "Please verify user permissions."
                    cause.response.statusCode() == 404 ->
                        "404 not found. Check that the Host and/or API version are correct."
                    cause.response.statusCode() == 405 -> "Method Not Allowed."
                    cause.response.statusCode() == 406 -> "Not Acceptable."
                    cause.response.statusCode() == 409 -> "Conflict."
                    cause.response.statusCode() == 500 -> "Internal Server Error."
                    cause.response.statusCode() == 501 -> "Not Implemented."
                    cause.response.statusCode() == 503 -> "Service Unavailable."
                    else -> cause.message ?: "UnexpectedStatusCodeException: Unknown Error Occurred."
                }
            }
            cause is TimeoutException -> cause.message ?: "TimeoutException had no message."
            cause is UnknownHostException -> cause.message ?: "UnknownHostException had no message."
            cause is SSLException -> cause.message ?: "SSLException had no message."
            // A cause that matches an earlier branch never reaches this one, so those types keep
            // their own messages.
            cause is HttpClient.Exception -> cause.message ?: "HttpClient.Exception: Unknown Error Occurred."
            else -> cause?.message ?: "Unknown Error Occurred."
        }
        logger.error { "Result for [ ${endpoint.path} ] produced error $message" }
        return message
    }

    /** Handles promise for login requests */
    fun loginHandler(future: Future<HttpResponse<Buffer>>, result: AsyncResult<HttpResponse<Buffer>>){
        // The nested cause of the failure is checked first, and a connection, lookup or timeout
        // problem is passed on unchanged instead of as a LoginException.
        val noResponse = result.cause()?.cause
        if(noResponse is ConnectException || noResponse is UnknownHostException || noResponse is TimeoutException) {
            // The host was not reached at all, which the tester reports against the host rather than the login
            future.fail(noResponse)
        } else if(result.failed()) {
            // The temporary Endpoint only supplies the logon path for the error log line.
            future.fail(
                LoginException(getHttpExceptionMessage(result, Endpoint("/rest/api/web/Logon",
                        definition = PowerSystemDefinition.definition))))
        } else {
            try{
                // The token is set before the future completes, so anything composed after login
                // sends the new session header.
                token = getTokenFromResponse(result.result())
                future.complete(result.result())
            } catch(e: Exception) {
                future.fail(e)
            }
        }
    }

    /** Parses the HttpResponse from a log on to extract and return the X-API-Session from the response */
    private fun getTokenFromResponse(response: HttpResponse<Buffer>): String{
        val xml: String = response.bodyAsString()
        val json = XmlParser.parse(xml)
        // A missing LogonResponse, X-API-Session or text element makes one of these calls throw,
        // and loginHandler turns that into a failed login.
        return json.get("LogonResponse").asJsonObject.get("X-API-Session").asJsonObject.get(XML_TEXT_CONTENT).asString
    }

    /** Logs in, runs [body] with this client, logs out and returns the endpoints that were collected successfully */
    fun runClient(body: (IBMHMCClient) -> Future<List<Result<Endpoint>>>): Collection<Endpoint>{
        val res = Session(invokeHandle = false).use { session: Session ->
            session.run {
                val logger = KotlinLogging.logger {}
                logger.debug("Creating VertxUno Client")
                // client must be assigned before login, because every request method uses it.
                client = WebServiceClient(
                        vertx = it,
                        remoteHost = host,
                        defaultTimeout = CLIENT_TIMEOUT(connectionInfo),
                        maxConcurrentRequests = connectionInfo.getInteger(MAX_CONCURRENT_REQUESTS),
                        tlsConfig = TlsConfig(
                                tlsRequested = true,
                                verificationPolicy = verifySsl
                        )
                )

                // The chain runs login, then the body, then logout, then returnFirstSuccess, which
                // rethrows the body's failure only after logout has been issued. If login fails,
                // the body and logout are skipped.
                val future = login()
                    .compose { logger.debug { "Logged into IBM HMC at ${connectionInfo.get("host")}"}
                        collectFutures(listOf(body(this))).compose { allResults ->
                                logout().map { returnFirstSuccess(allResults) }
                        }
                    }
                if (future.failed()) throw future.cause()
                future
            }
        }
        // Failed endpoint results are dropped. This throws when no endpoint succeeded, and also
        // when the empty fallback list is used, because returnAllSuccesses rejects empty input.
        return returnAllSuccesses(res.getOrElse { emptyList() }).mapNotNull { it.getOrNull() }
    }

    enum class Status {
        SUCCESS,
        RETRY,
        FAIL_MAX_RETRIES,
        FAIL_MISSING_ERROR_MESSAGE,
        FAIL_UNKNOWN,
    }

    class LoginException(override val message: String) : ExUnoException()
    class ClientException(override val message: String) : ExUnoException()
}
