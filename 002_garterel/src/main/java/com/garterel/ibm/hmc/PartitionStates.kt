/*
 * Maps each partition state to the event severity and recommendation text used for a resource
 * event association. Each constant's toString returns the same text as its recommendation, so
 * printing a state and reading its recommendation give the same label. ERROR and UNKNOWN are the
 * only SERIOUS states, RUNNING is the only DEBUG one, and the rest are WARNING or INFO.
 */
package com.garterel.ibm.hmc

import com.garterel.exuno.result.IResourceEvent
import com.garterel.exuno.result.IResourceEvent.Severity.*

/**
 * Available HMC VM States
 *
 * @param severity The Severity of the State
 * @param recommendation The Recommendation to set for a Resource Event Association
 */
enum class PartitionStates(
    val severity: IResourceEvent.Severity,
    val recommendation: String
) {
    // The toString text is a separate literal from the recommendation argument, so changing one
    // leaves the other as it was.
    ERROR (SERIOUS, "Error") {
        override fun toString() = "Error"
    },
    NOT_ACTIVATED (WARNING, "Not Activated") {
        override fun toString() = "Not Activated"
    },
    NOT_AVAILABLE (WARNING, "Not Available") {
        override fun toString() = "Not Available"
    },
    OPEN_FIRMWARE (INFO, "Open Firmware") {
        override fun toString() = "Open Firmware"
    },
    RUNNING (DEBUG, "Running") {
        override fun toString() = "Running"
    },
    SHUTTING_DOWN (WARNING, "Shutting Down") {
        override fun toString() = "Shutting Down"
    },
    STARTING (INFO, "Starting") {
        override fun toString() = "Starting"
    },
    MIGRATING_NOT_ACTIVE (WARNING, "Migrating Not Active") {
        override fun toString() = "Migrating Not Active"
    },
    MIGRATING_RUNNING (INFO, "Migrating Running") {
        override fun toString() = "Migrating Running"
    },
    HARDWARE_DISCOVERY (INFO, "Hardware Discovery") {
        override fun toString() = "Hardware Discovery"
    },
    SUSPENDED (INFO, "Suspended") {
        override fun toString() = "Suspended"
    },
    SUSPENDING (INFO, "Suspending") {
        override fun toString() = "Suspending"
    },
    RESUMING (INFO, "Resuming") {
        override fun toString() = "Resuming"
    },
    UNKNOWN (SERIOUS, "Unknown") {
        override fun toString() = "Unknown"
    }
}
