package com.garterel.exuno.health

/**
 * Describes when a metric value counts as healthy; only its text is shown.
 */
interface IHealthIndicator
