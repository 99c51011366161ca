/*
 * Maps each state a managed system can report to a suggested event severity, a recommendation text
 * and a display label returned by toString. Each constant overrides toString with its own label
 * instead of the constant name, so printed values read as spaced words such as "Power Off In
 * Progress". Severity is WARNING for error, authentication, connection and recovery states, INFO
 * for power changes and standby, and DEBUG only for OPERATING.
 */
package com.garterel.ibm.hmc

import com.garterel.exuno.result.IResourceEvent

/**
 * An enum describing states a managed system can be in
 *
 * @param severity suggested [IResourceEvent.Severity]
 * @param recommendation recommended course of action
 */
enum class ManagedSystemStatus(val severity: IResourceEvent.Severity, val recommendation: String) {
	/**
	 * Because toString returns "Error" here, code that needs the constant's identifier should use
	 * name rather than toString.
	 */
	ERROR(IResourceEvent.Severity.WARNING, "The managed system's operating system or hardware is experiencing errors.") {
		override fun toString(): String = "Error"
	},
	ERROR_DUMP_IN_PROGRESS(
			IResourceEvent.Severity.WARNING,
			"The managed system is experiencing errors and a system dump is in progress. Wait for the dump to complete.") {
		override fun toString(): String = "Error - Dump In Progress"
	},
	ERROR_TERMINATED(
			IResourceEvent.Severity.WARNING,
			"The power-on operation failed.") {
		override fun toString(): String = "Error - Terminated"
	},
	FAILED_AUTHENTICATION(
			IResourceEvent.Severity.WARNING,
			"The HMC access password for the managed system is not valid. Enter a valid password for the managed system.") {
		override fun toString(): String = "Failed Authentication"
	},
	INCOMPLETE(
			IResourceEvent.Severity.WARNING,
			"The HMC failed to get all of the necessary information from the managed system. The managed system is " +
					"not responding to requests for information.") {
		override fun toString(): String = "Incomplete"
	},
	/**
	 * This is one of the four INFO states, together with POWER_OFF, POWER_OFF_IN_PROGRESS and
	 * STANDBY, all of which cover powering on, powering off or standby.
	 */
	INITIALIZING(
			IResourceEvent.Severity.INFO,
			"The managed system is powering on.") {
		override fun toString(): String = "Initializing"
	},
	NO_CONNECTION(
			IResourceEvent.Severity.WARNING,
			"The HMC cannot contact the managed system. See https://www.ibm.com/support/knowledgecenter/9223-22H/p9eav/p9eav_managedsystemstate_no_connect.htm?view=kc") {
		override fun toString(): String = "No Connection"
	},
	ON_DEMAND_RECOVERY(
			IResourceEvent.Severity.WARNING,
			"The anchor card has been replaced; activation codes for Capacity On Demand must be entered again.") {
		override fun toString(): String = "On Demand Recovery"
	},
	PENDING_AUTHENTICATION(
			IResourceEvent.Severity.WARNING,
			"The managed system passwords have not been set. You must set the required passwords for the managed " +
					"system, to enable secure authentication and access control from the HMC.") {
		// The label adds a suffix that the constant name lacks, so matching a reported label to a
		// constant by name alone would miss this one.
		override fun toString(): String = "Pending Authentication - Password Updates Required"
	},
	POWER_OFF(
			IResourceEvent.Severity.INFO,
			"The managed system is powered off.") {
		override fun toString(): String = "Power Off"
	},
	POWER_OFF_IN_PROGRESS(
			IResourceEvent.Severity.INFO,
			"The managed system is powering off.") {
		override fun toString(): String = "Power Off In Progress"
	},
	RECOVERY(
			IResourceEvent.Severity.WARNING,
			"The partition data and profile data stored in the managed system is damaged.") {
		override fun toString(): String = "Recovery"
	},
	STANDBY(
			IResourceEvent.Severity.INFO,
			"The managed system was powered on using the partition standby power-on option."
    ) {
        override fun toString(): String = "Standby"
    },
    /**
     * For this constant and SERVICE_PROCESSOR_FAILOVER, the recommendation text only repeats the
     * label.
     */
    VERSION_MISMATCH(
            IResourceEvent.Severity.WARNING,
            "Version Mismatch"
    ) {
        override fun toString(): String = "Version Mismatch"
    },
    SERVICE_PROCESSOR_FAILOVER(
            IResourceEvent.Severity.WARNING,
            "Service Processor Failover"
    ) {
        override fun toString(): String = "Service Processor Failover"
    },
    /**
     * UNKNOWN carries WARNING severity, the same as the fault states.
     */
    UNKNOWN(
            IResourceEvent.Severity.WARNING,
            "Unknown state. Contact IBM for additional information."
    ) {
        override fun toString(): String = "Unknown"
    },
	/**
	 * This is the only constant with DEBUG severity, and its recommendation is the fixed text "No
	 * Recommendation" rather than advice.
	 */
	OPERATING(IResourceEvent.Severity.DEBUG, "No Recommendation") {
		override fun toString(): String = "Operating"
	}
}
