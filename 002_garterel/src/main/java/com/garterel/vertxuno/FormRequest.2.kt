package com.garterel.vertxuno

import com.garterel.ibm.hmc.io.vertx.core.Future
import com.garterel.ibm.hmc.io.vertx.core.Promise
import com.garterel.ibm.hmc.io.vertx.core.buffer.Buffer
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpRequest
import com.garterel.ibm.hmc.io.vertx.ext.web.client.HttpResponse

internal class FormRequest(
    private val client: HttpClient,
    private val request: HttpRequest<Buffer>,
    private val requestInfo: HttpClient.RequestInfo,
    private val logDetail: Set<Logger.Detail>,
    private val mappedPromise: Promise<Pair<HttpResponse<Buffer>, Long>>,
    private val body : Iterable<Pair<String, String>>
) : () -> Future<Pair<HttpResponse<Buffer>, Long>> {
    /**
     * Sends the form, then starts the timeout timer, then returns mPromise's future mapped into
     * (response, timerId) pairs.
     */
    override fun invoke(): Future<Pair<HttpResponse<Buffer>, Long>> {
        val tempClient = client
        val tempRequest = request
        val tempRequestInfo = requestInfo
        val tempLogDetail = logDetail
        val tempMappedPromise = mappedPromise

        val mPromise = Promise.promise<HttpResponse<Buffer>>()
        sendForm(tempRequestInfo, tempRequest, mPromise, body, tempLogDetail)

        // Fails the mapped promise once timeoutMs has passed
        val timerId = tempClient.vertx.setTimer(
            tempClient.timeoutMs,
            FormRequestTimeoutHandler(
                tempMappedPromise,
                tempClient,
                tempRequestInfo
            )
        )

        // The mappers are built after setTimer returns because they need its id; the timer fails
        // mappedPromise, not mPromise.
        return measureTime(
            mPromise.future().compose(
                FormResponseMapper(timerId),
                FormFailureMapper(timerId)
            ), tempRequestInfo.toString()
        )
    }
}
