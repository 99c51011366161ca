/*
 * Lists the three tests a TestConnectionResultDefinition carries: reaching the host, logging in,
 * and collecting.
 */
package com.garterel.ibm.hmc.definitions

import com.garterel.exuno.definition.TestConnectionResultDefinition
import com.garterel.exuno.definition.TestResultDefinition
import com.garterel.ibm.hmc.CAN_CONNECT_TO_HOST_TEST
import com.garterel.ibm.hmc.CAN_CONNECT_TO_HOST_TEST_NAME
import com.garterel.ibm.hmc.LOGIN_TEST_TYPE
import com.garterel.ibm.hmc.LOGIN_TEST_NAME
import com.garterel.ibm.hmc.COLLECTION_TEST_TYPE
import com.garterel.ibm.hmc.COLLECTION_TEST_NAME

object IBMHMCTestConnectionResultDefinition {
    /**
     * Each test pairs a type constant with its name constant, and they are added in this order.
     * The definition is built once, on first access to the object.
     */
    val definition: TestConnectionResultDefinition = TestConnectionResultDefinition()
            .withTestResult(TestResultDefinition(CAN_CONNECT_TO_HOST_TEST, CAN_CONNECT_TO_HOST_TEST_NAME))
            .withTestResult(TestResultDefinition(LOGIN_TEST_TYPE, LOGIN_TEST_NAME))
            .withTestResult(TestResultDefinition(COLLECTION_TEST_TYPE, COLLECTION_TEST_NAME))
}
