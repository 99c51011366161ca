package com.garterel.ibm.hmc.processors

import mu.KLogger
import mu.KotlinLogging

/**
 * The logger name comes from the enclosing file's class.
 */
private val logger: KLogger = KotlinLogging.logger {}
