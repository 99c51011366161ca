/*
 * Describes one HMC API request and carries its changing outcome. The client completes or fails
 * the endpoint's future, stores the raw response and its parsed JSON, and counts attempts. A child
 * endpoint keeps a link to its parent so it can build an MTMS string from the parent's parsed
 * response when the child is constructed.
 */
package com.garterel.ibm.hmc.client

import com.garterel.excavator.digElement
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition
import io.vertx.core.Future
import io.vertx.core.buffer.Buffer
import io.vertx.ext.web.client.HttpResponse
import com.google.gson.JsonObject
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

/*
An API endpoint that the collector requests
 */
data class Endpoint(
    val path: String,
    val definition: IBMHMCResourceDefinition? = null,
    val responseType: ResponseType = ResponseType.XML,
    val parentEndpoint: Endpoint? = null // Used to get context data from the parent's result JSON (such as mtms)
) {
    /**
     * Created once and shared by every retry of this endpoint, so it settles only on the final
     * outcome. As body properties, this and the state below are left out of the data class's
     * equals, hashCode and copy.
     */
    val future: Future<Endpoint> = Future.future()
    var result: HttpResponse<Buffer>? = null
    var jsonResult: JsonObject? = null // Parsed json payload
    var retries: Int = 0

    // Computed once at construction, reusing the parent's mtms when it already has one
    val mtms: String? = getParentMtms()

    /**
     * Return the parent's mtms
     */
    private fun getParentMtms(): String? {
        parentEndpoint?.let { parent ->
            parent.mtms?.let { return it }

            // This is read at construction time, so the parent's jsonResult must already be set
            // when the child is built. Otherwise the child's mtms stays null.
            val responseJson = parent.jsonResult ?: return null

            /*
            Build the MTMS from the parent's response entry: machine type, model and serial number
             */
            try {
                // For example, machine type 8286, model 42A and serial 1234567 build
                // 8286-42A*1234567. A missing path definition returns null, and a failed check or
                // lookup is caught below and also gives null.
                val mtmsBuilder = StringBuilder()

                val mtPath = PowerSystemDefinition.definition.getMyMetricDefinition("machine_type").xmlResponsePath
                if (mtPath != null) {
                    val mtValue = responseJson.digElement(listOf("entry").plus(mtPath), listOf()).asJsonPrimitive
                    check(mtValue.isNumber)
                    mtmsBuilder.append(mtValue.asNumber.toString())
                } else {
                    return null
                }

                val modelPath = PowerSystemDefinition.definition.getMyMetricDefinition("model").xmlResponsePath
                if (modelPath != null) {
                    val modelValue = responseJson.digElement(listOf("entry").plus(modelPath), listOf()).asJsonPrimitive
                    check(modelValue.isString)
                    mtmsBuilder.append("-", modelValue.asString)
                } else {
                    return null
                }

                val serialPath = PowerSystemDefinition.definition.getMyMetricDefinition("serial_number").xmlResponsePath
                if (serialPath != null) {
                    val serialValue = responseJson.digElement(listOf("entry").plus(serialPath), listOf()).asJsonPrimitive
                    check(serialValue.isString)
                    mtmsBuilder.append("*", serialValue.asString)
                } else {
                    return null
                }

                return mtmsBuilder.toString()
            } catch (e: Throwable) {
                logger.debug { "Could not get MTMS from parent result: ${parent.path}" }
            }
        }

        return null
    }

    enum class ResponseType {
        XML, // Base XML
        VIOS,
        PHYP,
        SSP,
        METRICS
    }
}
