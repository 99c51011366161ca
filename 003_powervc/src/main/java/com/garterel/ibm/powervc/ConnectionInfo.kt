/*
 * Declares the parameters a user fills in to collect from PowerVC: target host and port,
 * credentials, SSL mode, the shared FIPS group, event limits, per-resource-type toggles and a
 * timeout. The definition is built once, on first access, and then reused. Groups marked advanced
 * hold the optional tuning settings. Resource toggles are generated from the collection
 * definition, so a new resource type gets a toggle without changes here.
 */
package com.garterel.ibm.powervc

import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.exuno.result.IResourceEvent
import com.garterel.ibm.powervc.definitions.COLLECTION_DEFINITION
import com.garterel.ibm.powervc.definitions.HostDefinition
import com.garterel.ibm.powervc.definitions.StorageDefinition
import com.garterel.vertxuno.Fips140

/**
 * `lazy` builds the definition on first read, with the default synchronized mode, and returns the
 * same instance afterwards.
 */
val CONNECTION_INFO_DEFINITION: IConnectionInfoDefinition by lazy {
    ConnectionInfoDefinition().apply {
        // Accepts a fully qualified name, a short name, an IPv4 address or an IPv6 address.
        with(HostnameParameterDefinition("host", "Host").apply {
            acceptFqdn()
            acceptShortName()
            acceptIpv4()
            acceptIpv6()
            withDescription("The PowerVC host to connect to.")
        })
        with(PortParameterDefinition("port", "Port").apply {
            // If the user gives no port, 5000 is used.
            asOptionalWithDefault(5000)
            withDescription("The port for communication to PowerVC.")
        })
        with(GroupDefinition("credentials", "Credentials").apply {
            // Marks this group as a credential set. The password inside it is flagged sensitive.
            asCredentialSet()
            with(ParameterDefinition("username", "Username"))
            with(ParameterDefinition("password", "Password").apply {
                asSensitive()
            })
        })
        with(EnumParameterDefinition("ssl_config", "SSL Configuration").apply {
            withValidValue("No Verify", "No Verify", "Uses SSL to connect to the given target system but will not verify the server certificate against the root certificates in the active Truststore.")
            withValidValue("Verify", "Verify", "Uses SSL to connect to the given target system and will verify the server certificate against the root certificates in the active Truststore.")
            // Certificates are verified unless "No Verify" is chosen.
            asOptionalWithDefault("Verify")
            withDescription("The SSL mode to use when connecting to the target. Can be configured to use SSL but do not verify the target's certificate (No Verify) or use SSL and verify the target's certificate (Verify).")
        })
        with(Fips140.CONNECTION_INFO_GROUP_DEFINITION)
        with(GroupDefinition("event_configuration", "Event Configuration").apply {
            asAdvanced()
            with(EnumParameterDefinition("event_severity", "Event Severity").apply {
                withDescription("The Maximum event severity to collect.")
                // Offers one choice per `Severity` constant, using its `toString()` as both value
                // and label. "Off" is added as an extra choice, and the default is WARNING.
                for (severity in IResourceEvent.Severity.values()) {
                    withValidValue(severity.toString(), severity.toString())
                }
                withValidValue("Off", "Off")
                asOptionalWithDefault(IResourceEvent.Severity.WARNING.toString())
            })
            with(BoundedIntegerParameterDefinition("max_events", "Max Events").apply {
                withDescription("The maximum number of events to collect.")
                // Only a lower bound of 0 is set here. Without a value, the limit is 10000 events.
                withMin(0)
                asOptionalWithDefault(10000)
            })
        })
        with(
            GroupDefinition("resources", "Resources").apply {
                asAdvanced()
                // Each resource definition gets a toggle except host and storage. Those two are
                // skipped, so they have no toggle in this group.
                for (definition in COLLECTION_DEFINITION.resourceDefinitions) {
                    if (definition == HostDefinition.DEFINITION
                        || definition == StorageDefinition.DEFINITION
                    ) {
                        continue
                    }
                    // The parameter key is "collect_" plus the type. For example, a type "vm"
                    // would give "collect_vm" with the label "Collect " plus its type label.
                    with(EnumParameterDefinition("collect_" + definition.type, "Collect " + definition.typeLabel).apply {
                        withValidValue(Constants.CollectionOptions.TRUE.toString(), Constants.CollectionOptions.TRUE.toString())
                        withValidValue(Constants.CollectionOptions.FALSE.toString(), Constants.CollectionOptions.FALSE.toString())
                        // Every generated toggle defaults to TRUE, so all listed types are
                        // collected unless switched off.
                        asOptionalWithDefault(Constants.CollectionOptions.TRUE.toString())
                        withDescription("Toggles collection of ${definition.typeLabel} resources.")
                    })
                }
            }
        )
        with(GroupDefinition("advanced", "Advanced").apply {
            asAdvanced()

            // Defaults to 10 seconds. No bounds are set here.
            with(BoundedIntegerParameterDefinition("connection_timeout", "Connection Timeout").apply {
                asOptionalWithDefault(10)
                withDescription("The number of seconds to allow for the API to return a response.")
            })
        })
    }
}
