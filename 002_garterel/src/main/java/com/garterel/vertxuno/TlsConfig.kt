package com.garterel.vertxuno

import com.garterel.exuno.request.ConnectionInfo

/**
 * Whether TLS is used and how the server certificate is checked.
 */
class TlsConfig(val tlsRequested: Boolean, val verificationPolicy: TlsVerificationPolicy) {
    /**
     * The match is case-sensitive, so "verify" gives NoVerify.
     */
    companion object {
        /**
         * Reads "ssl_config": "Verify" checks the certificate; "No Verify" and any
         * other value use TLS without checking it.
         */
        fun fromConnectionInfo(connectionInfo: ConnectionInfo): TlsConfig = TlsConfig(
            tlsRequested = true,
            verificationPolicy = if (connectionInfo["ssl_config"] == "Verify") TlsVerificationPolicy.Verify else TlsVerificationPolicy.NoVerify
        )
    }
}
