package com.garterel.ibm.hmc.client

import mu.KotlinLogging

/**
 * Logger named after this file, so messages from here are tagged separately.
 */
private val logger = KotlinLogging.logger {}
