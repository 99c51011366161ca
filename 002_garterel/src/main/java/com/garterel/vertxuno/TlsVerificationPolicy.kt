package com.garterel.vertxuno

import io.vertx.ext.web.client.WebClientOptions

/**
 * Whether the server certificate is checked.
 */
enum class TlsVerificationPolicy {
    /** The certificate must chain to the JVM's trust store and match the host name. */
    Verify {
        // Vert.x defaults already check the certificate and host; the two policies differ only in
        // these options.
        override fun toVertxWebClientOptions(): WebClientOptions = WebClientOptions()
    },
    /** Any certificate is accepted. */
    NoVerify {
        override fun toVertxWebClientOptions(): WebClientOptions = WebClientOptions().setTrustAll(true).setVerifyHost(false)
    };

    /**
     * Each call builds fresh options, so a caller can change them without touching other clients.
     */
    abstract fun toVertxWebClientOptions(): WebClientOptions
}
