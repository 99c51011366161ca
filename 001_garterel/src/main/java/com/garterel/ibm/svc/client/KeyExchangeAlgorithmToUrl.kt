package com.garterel.ibm.svc.client

/**
 * The key exchange algorithms that can be chosen in the connection settings (JSch "kex" names),
 * each with the document that specifies it.
 */
val KEY_EXCHANGE_ALGORITHM_TO_URL: Map<String, String> = linkedMapOf(
        "diffie-hellman-group1-sha1" to "https://tools.ietf.org/html/rfc4253",
        "diffie-hellman-group14-sha1" to "https://tools.ietf.org/html/rfc4253",
        "diffie-hellman-group-exchange-sha1" to "https://tools.ietf.org/html/rfc4419",
        "diffie-hellman-group-exchange-sha256" to "https://tools.ietf.org/html/rfc4419",
        "ecdh-sha2-nistp256" to "https://tools.ietf.org/html/rfc5656",
        "ecdh-sha2-nistp384" to "https://tools.ietf.org/html/rfc5656",
        "ecdh-sha2-nistp521" to "https://tools.ietf.org/html/rfc5656"
)
