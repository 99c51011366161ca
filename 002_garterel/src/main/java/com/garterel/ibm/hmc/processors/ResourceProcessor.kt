package com.garterel.ibm.hmc.processors

import mu.KotlinLogging

/**
 * File-level logger; the empty lambda lets KotlinLogging name it after this file.
 */
private val logger = KotlinLogging.logger { }
