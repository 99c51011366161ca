package com.garterel.exuno.supportedversion

/**
 * The target versions a version aware collector reports.
 */
interface ITargets
