/*
 * Times body under id with ExUnoTimer, logging elapsed seconds even when it throws.
 */
package com.garterel.ibm.svc

import com.garterel.exuno.common.ExUnoTimer

inline fun <T> time(id: String, body: () -> T): T {
    ExUnoTimer.captureTime(id)
    try {
        return body()
    } finally {
        ExUnoTimer.logSecondsSince(id)
    }
}
