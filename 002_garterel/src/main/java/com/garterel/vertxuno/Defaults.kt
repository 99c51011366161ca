package com.garterel.vertxuno

import java.time.Duration

/**
 * Values HttpClient and WebServiceClient use when the caller passes none.
 */
object Defaults {
    val TIMEOUT: Duration = Duration.ofSeconds(30)
    val TLS_POLICY = TlsVerificationPolicy.Verify
    /**
     * Any 2xx status counts as success by default; 3xx redirects do not.
     */
    val SUCCESSFUL_STATUS_CODES: Set<Int> = (200..299).toSet()
    /** Everything is logged (at debug) unless a caller passes less, e.g. to keep a password-bearing body out. */
    val LOG_DETAIL: Set<LogDetail> = LogDetail.values().toSet()
}
