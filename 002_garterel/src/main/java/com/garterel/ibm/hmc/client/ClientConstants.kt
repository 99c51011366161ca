package com.garterel.ibm.hmc.client

import com.garterel.exuno.common.ExUnoException
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.hmc.REQUEST_TIMEOUT
import org.apache.commons.text.StringEscapeUtils
import com.garterel.vertxuno.Header
import java.time.Duration
import kotlin.Result

const val LOGIN_ENDPOINT = "/rest/api/web/Logon"
val LOGIN_CONTENT_TYPE = Header("Content-Type", "application/vnd.ibm.powervm.web+xml; type=LogonRequest")
//Note: escapeXml10 allows for either a username or a password to contain any character.
fun LOGIN_PAYLOAD(connectionInfo: ConnectionInfo) = """
<?xml version="1.0" encoding="UTF-8" standalone="yes"?>
<LogonRequest xmlns="http://www.ibm.com/xmlns/systems/power/firmware/web/mc/2012_10/"
 schemaVersion="V1_1_0">
    <Metadata>
        <Atom/>
    </Metadata>
    <UserID kb="CUR" kxe="false">${StringEscapeUtils.escapeXml10(connectionInfo.get("username"))}</UserID>
<Password kb="CUR" kxe="false">${StringEscapeUtils.escapeXml10(connectionInfo.get("password"))}</Password>
</LogonRequest>
""".trimIndent()

//External function for sending the token
fun TOKEN_HEADER(token: String) = Header("X-API-Session", token, true)
/**
 * The timeout is read in seconds; a non-numeric value makes toLong throw, so "30" gives a
 * thirty-second duration.
 */
fun CLIENT_TIMEOUT(connectionInfo: ConnectionInfo) = Duration.ofSeconds(
    connectionInfo.get(REQUEST_TIMEOUT).toLong())

/**
 * Returns the first result that was a success otherwise it throws the first uncaught exception
 */
fun <T> returnFirstSuccess(results: List<Result<T>>): Result<T> {
    // Results are scanned for success first, so one success among failures still returns normally.
    if(results.any { it.isSuccess }){
        return results.first { it.isSuccess }
    } else if(results.isNotEmpty()){
        // With no success, only the first failure's exception is thrown and later errors are
        // dropped; a failure without an exception falls back to a generic one.
        throw results.first().exceptionOrNull() ?: ExUnoException("Unknown exception")
    } else throw ExUnoException("Results are empty!")
}

/**
 * Returns all of the successes from a list of results
 */
fun <T> returnAllSuccesses(results: List<Result<T>>): List<Result<T>> {
    // Same rules as returnFirstSuccess, but every success is kept in its original order.
    if(results.any { it.isSuccess }){
        return results.filter { it.isSuccess }
    } else if(results.isNotEmpty()){
        throw results.first().exceptionOrNull() ?: ExUnoException("Unknown exception")
    } else throw ExUnoException("Results are empty!")
}

@JvmName("allSuccesses")
fun <T> List<Result<T>>.returnAllSuccesses(): List<Result<T>> = returnAllSuccesses(this)
