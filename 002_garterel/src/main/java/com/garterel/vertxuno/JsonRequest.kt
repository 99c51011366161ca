package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Future
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.core.json.JsonObject
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpRequest
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

internal class JsonRequest(
    private val client: HttpClient,
    private val request: HttpRequest<Buffer>,
    private val requestInfo: HttpClient.RequestInfo,
    private val logDetail: Set<Logger.Detail>,
    private val mappedPromise: Promise<Pair<HttpResponse<Buffer>, Long>>,
    private val body : JsonObject
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    /**
     * Sends the JSON body, then starts the timeout timer, then returns mPromise's future mapped
     * into (response, timerId) pairs.
     */
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val tempClient = client
        val tempRequest = request
        val tempRequestInfo = requestInfo
        val tempLogDetail = logDetail
        val tempMappedPromise = mappedPromise
        val mPromise = Promise.promise<HttpResponse<Buffer>>()

        sendJsonObject(tempRequestInfo, tempRequest, mPromise, body, tempLogDetail)
        // Fails the mapped promise once timeoutMs has passed
        val timerId = tempClient.vertx.setTimer(
            tempClient.timeoutMs,
            JsonRequestTimeoutHandler(tempMappedPromise, tempClient, tempRequestInfo)
        )
        // The mappers are built after setTimer returns because they need its id; the timer fails
        // mappedPromise, which is not mPromise.
        return measureTime(
            mPromise.future().compose(
                JsonResponseMapper(
                    timerId
                ),
                JsonFailureMapper(
                    timerId
                )
            ), tempRequestInfo.toString()
        )
    }
}
