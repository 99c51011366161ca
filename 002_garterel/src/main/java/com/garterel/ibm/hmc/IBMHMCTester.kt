/*
 * Checks whether a set of connection settings can reach the HMC, log in and read data, and reports
 * each step as a pass or failure in one test result. testConnection runs a login, one GET of the
 * management console resource and a logout in order, then marks all three checks as passing. If
 * that chain throws, the exception type decides which check failed and whether login is still
 * recorded as passing. getExceptionMessage turns known error texts into hints for the user.
 */
package com.garterel.ibm.hmc

import com.garterel.exuno.request.ConnectionInfo
import com.garterel.exuno.result.ExUnoTestConnectionResult
import com.garterel.exuno.result.ITestConnectionResult
import com.garterel.ibm.hmc.client.CLIENT_TIMEOUT
import com.garterel.ibm.hmc.client.Endpoint
import com.garterel.ibm.hmc.client.IBMHMCClient
import com.garterel.ibm.hmc.client.returnAllSuccesses
import com.garterel.ibm.hmc.client.returnFirstSuccess
import com.garterel.ibm.hmc.definitions.IBMHMCTestConnectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import com.garterel.vertxuno.HttpClient
import com.garterel.vertxuno.Session
import com.garterel.vertxuno.TlsConfig
import com.garterel.vertxuno.WebServiceClient
import com.garterel.vertxuno.collectFutures
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import mu.KotlinLogging

/**
 * This class sends API requests to the HMC to test the provided connection info's validity.
 */
class IBMHMCTester {
	companion object {
		private val DEFINITION = IBMHMCTestConnectionResultDefinition.definition

		/**
		 * Test the [connectionInfo]'s ability to connect to the IBM HMC.
		 *
		 * @return an [ITestConnectionResult]
		 */
		fun testConnection(connectionInfo: ConnectionInfo): ITestConnectionResult {
			// Each catch branch below records only the checks it can judge, so a host failure, for
			// example, adds the connect check alone.
			val result = ExUnoTestConnectionResult()
			try {
				val client = IBMHMCClient(connectionInfo)
				val res = Session(false).use {
					it.run { vertx ->
						val logger = KotlinLogging.logger(IBMHMCClient::class.java.name)

						logger.debug("Creating VertxUno Client")
						// This is set before login below and built on this session's Vert.x
						// instance. The timeout, concurrency limit and SSL verification all come
						// from the connection settings.
						client.client = WebServiceClient(
							vertx,
							client.host,
							CLIENT_TIMEOUT(client.connectionInfo),
							client.connectionInfo.getInteger(MAX_CONCURRENT_REQUESTS),
							TlsConfig(true, client.verifySsl)
						)

						val host = client.connectionInfo["host"]

						// Each compose step runs only after the previous future succeeds, so a
						// failed login skips the request and the logout.
						val future = client.login()
							.compose {
								logger.debug { "Logged into IBM HMC at $host" }
								val futures = client.sendGetRequests(
										listOf(Endpoint("/rest/api/uom/ManagementConsole", PowerSystemDefinition.definition))
								)
								// Once the requests are gathered, logout runs, and its success is
								// turned into the first successful request result.
								collectFutures(listOf(futures)).compose { allResults ->
									client.logout().map { returnFirstSuccess(allResults) }
								}
							}
						if (future.failed()) {
							// A chain that has already failed is rethrown here; one that fails
							// later is rethrown by Session.run. Either way the catch blocks below
							// classify it.
							throw future.cause()
						}
						future
					}
				}

				val endpoints = res.getOrElse { emptyList() }.returnAllSuccesses().mapNotNull { it.getOrNull() }
				// Getting here means the session returned without throwing, so all three checks
				// pass together.
				result.addCriticalResult(DEFINITION.toTestResult(CAN_CONNECT_TO_HOST_TEST, true))
				result.addCriticalResult(DEFINITION.toTestResult(LOGIN_TEST_TYPE, true))
				result.addCriticalResult(DEFINITION.toTestResult(COLLECTION_TEST_TYPE, true))
			} catch (e: ConnectException) {
				// A refused connection, unknown host or timeout fails only the connect check;
				// login and collection stay unrecorded.
				result.addCriticalResult(DEFINITION.toTestResult(CAN_CONNECT_TO_HOST_TEST, e))
			} catch (e: UnknownHostException) {
				result.addCriticalResult(DEFINITION.toTestResult(CAN_CONNECT_TO_HOST_TEST, e))
			} catch (e: TimeoutException) {
				result.addCriticalResult(DEFINITION.toTestResult(CAN_CONNECT_TO_HOST_TEST, e))
			} catch (e: SSLException) {
				// SSL and login errors fail the login check with a rewritten message.
				result.addCriticalResult(DEFINITION.toTestResult(LOGIN_TEST_TYPE, getExceptionMessage(e), e))
			} catch (e: IBMHMCClient.LoginException) {
				result.addCriticalResult(DEFINITION.toTestResult(LOGIN_TEST_TYPE, getExceptionMessage(e), e))
			} catch (e: IBMHMCClient.ClientException) {
				// Login worked but the data request failed, so login passes and collection fails.
				// An unexpected status code is handled the same way.
				result.addCriticalResult(DEFINITION.toTestResult(LOGIN_TEST_TYPE, true))
				result.addCriticalResult(DEFINITION.toTestResult(COLLECTION_TEST_TYPE, getExceptionMessage(e), e))
			} catch (e: HttpClient.UnexpectedStatusCodeException) {
				result.addCriticalResult(DEFINITION.toTestResult(LOGIN_TEST_TYPE, true))
				result.addCriticalResult(DEFINITION.toTestResult(COLLECTION_TEST_TYPE, getExceptionMessage(e), e))
			}

			return result
		}


		//Extract a more specific error message if possible
		private fun getExceptionMessage(e: Exception): String {
			// A null message falls back to this text, which matches no check below and is returned
			// as it is.
			val exceptionMessage = e.message ?: "Unknown error occurred."

			// Checks run top to bottom, and the first case-sensitive substring match wins. For
			// example, "Connection refused: host" returns the refused hint, and a message that
			// matches nothing comes back unchanged.
			return if (exceptionMessage.contains("Username or Password is incorrect"))
				"Please verify the Username and Password are correct."
			else if (exceptionMessage.contains("refused"))
				"Connection Refused. Please verify the Host and Port are correct."
			else if (exceptionMessage.contains("not found"))
				"404 not found. Check that the Host and/or API version are correct."
			else if (exceptionMessage.contains("forbidden"))
				"Please verify user permissions."
			else if (exceptionMessage.contains("Failed to establish an SSL connection"))
				"Failed to establish an SSL connection. Please verify the SSL Configuration is correct."
			else
				exceptionMessage
		}

	}
}
