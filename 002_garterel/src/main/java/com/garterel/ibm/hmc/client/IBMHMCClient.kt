package com.garterel.ibm.hmc.client

import mu.KotlinLogging

/**
 * Logger is private to this file, so it does not clash with the Endpoint logger.
 */
private val logger = KotlinLogging.logger {}
