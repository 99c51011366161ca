/*
 * Builds the connection form for the HMC collector. The form holds host, port, credentials and SSL
 * mode, then advanced groups for request tuning, event filtering and one collection toggle per
 * resource type. Each call builds a new definition. The resources group is generated from the
 * collection result definition's resource list, so its toggles follow that list. Keys for the
 * tuning and event settings come from shared constants.
 */
package com.garterel.ibm.hmc

import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.hmc.definitions.IBMHMCCollectionResultDefinition
import com.garterel.ibm.hmc.definitions.resources.PowerSystemDefinition

class IBMHMCConnectionInfoDefinition {
    companion object {
        fun getConnectionInfoDefinition(): IConnectionInfoDefinition {
            // Optional parameters fall back to their defaults when omitted: port 12443, No Verify,
            // a 15-second timeout, 20 concurrent requests and 3 retries. The minimums reject a
            // zero timeout or zero concurrency but allow zero retries.
            val connectInfo = ConnectionInfoDefinition()
                .with(HostnameParameterDefinition("host", "Host")
                    .acceptFqdn()
                    .acceptShortName()
                    .acceptIpv4()
                    .acceptIpv6()
                    .withDescription("The HMC to connect to."))
                .with(PortParameterDefinition("port", "Port")
                    .asOptionalWithDefault(12443)
                    .withDescription("The port for communication to the HMC."))
                .with(GroupDefinition("credentials", "Credentials")
                    .asCredentialSet()
                    .with(ParameterDefinition("username", "Username"))
                    .with(ParameterDefinition("password", "Password")
                        .asSensitive())
                )
                .with(EnumParameterDefinition("ssl_config", "SSL Configuration")
                    .withValidValue("No Verify", "No Verify", "Uses SSL to connect to the given target system but will not verify the server certificate against the root certificates in the active Truststore.")
                    .withValidValue("Verify", "Verify", "Uses SSL to connect to the given target system and will verify the server certificate against the root certificates in the active Truststore.")
                    .asOptionalWithDefault("No Verify")
                    .withDescription("The SSL mode to use when connecting to the target. Can be configured to use SSL but do not verify the target's certificate (No Verify) or use SSL and verify the target's certificate (Verify)."))
                .with(GroupDefinition("connection_settings", "Connection Settings")
                    .asAdvanced()
                    .with(BoundedIntegerParameterDefinition(REQUEST_TIMEOUT, REQUEST_TIMEOUT_LABEL)
                        .withMin(1)
                        .asOptionalWithDefault(15)
                        .withDescription("The number of seconds to allow for the API to return a response.")
                    )
                    .with(BoundedIntegerParameterDefinition(MAX_CONCURRENT_REQUESTS, MAX_CONCURRENT_REQUESTS_LABEL)
                        .withMin(1)
                        .asOptionalWithDefault(20)
                        .withDescription("The maximum number of requests allowed simultaneously.")
                    )
                    .with(BoundedIntegerParameterDefinition(MAX_RETRIES, MAX_RETRIES_LABEL)
                        .withMin(0)
                        .asOptionalWithDefault(3)
                        .withDescription("The maximum number of retries for each request with a 'try again' response.")
                    )
                )

            // The event group is added through a separate with call on connectInfo after the main
            // chain.
            connectInfo.with(GroupDefinition("event_configuration", "Event Configuration")
                .asAdvanced()
                .with(EnumParameterDefinition(EVENT_SEVERITY, EVENT_SEVERITY_LABEL)
                    .apply {
                        this.withDescription("The Maximum event severity to collect.")
                        // One valid value is added per Severity constant, using the constant's
                        // toString as both value and label.
                        for (severity in IResourceEvent.Severity.values()) {
                            this.withValidValue(severity.toString(), severity.toString())
                        }
                        // "Off" is added after every severity as an extra choice.
                        this.withValidValue("Off", "Off")
                        // With no value given, the maximum severity defaults to the WARNING
                        // constant's string.
                        this.asOptionalWithDefault(IResourceEvent.Severity.WARNING.toString())
                    }
                )
                .with(BoundedIntegerParameterDefinition("max_events", "Max Events")
                    .apply {
                        this.withDescription("The maximum number of events to collect.")
                        // A minimum of 0 allows a maximum of zero events.
                        this.withMin(0)
                        this.asOptionalWithDefault(10000)
                    })
            )

            connectInfo.with(GroupDefinition("resources", "Resources")
                .asAdvanced()
                .apply {
                    // Every resource definition in the collection result definition is considered,
                    // in its list order.
                    val hmcResourcesToCollect = IBMHMCCollectionResultDefinition.collectionResultDefinition.resourceDefinitions
                    for (hmcResourceToCollect in hmcResourcesToCollect) {
                        // The power system definition is skipped, so it never gets a toggle.
                        if (hmcResourceToCollect == PowerSystemDefinition.definition) continue //power system is the top level to be collected - always

                        // Each toggle key is the prefix collect_ plus the definition's type. Its
                        // values are "True" and "False" from CollectionOptions, and it defaults to
                        // "True".
                        this.with(EnumParameterDefinition("collect_${hmcResourceToCollect.type}", "Collect ${hmcResourceToCollect.typeLabel}")
                            .withValidValue(CollectionOptions.TRUE.toString(), CollectionOptions.TRUE.toString())
                            .withValidValue(CollectionOptions.FALSE.toString(), CollectionOptions.FALSE.toString())
                            .asOptionalWithDefault(CollectionOptions.TRUE.toString())
                            .withDescription("Toggles collection of ${hmcResourceToCollect.typeLabel} resources."))
                    }
                }
            )

            return connectInfo
        }
    }
}
