/*
 * Builds the description of the connection settings the collector accepts, once, on first access:
 * a host, an SSH port, a credential set and an advanced group of optional tuning values. The
 * builder chain nests parameter definitions inside groups. IBMSVCDataCollector returns this object
 * from describeConnectionInfo and calls its validate method to check a ConnectionInfo. Most
 * advanced keys come from DataProviderCentricConnectionInfoKeys, so code that reads those settings
 * can use the same strings. The defaults are: port 22, timeout 30 seconds, event severity Warning,
 * key exchange "system_default", and both strict host key checking and disk capacity collection
 * on.
 */
package com.garterel.ibm.svc

import com.garterel.exuno.definition.BooleanParameterDefinition
import com.garterel.exuno.definition.BoundedIntegerParameterDefinition
import com.garterel.exuno.definition.ConnectionInfoDefinition
import com.garterel.exuno.definition.EnumParameterDefinition
import com.garterel.exuno.definition.GroupDefinition
import com.garterel.exuno.definition.HostnameParameterDefinition
import com.garterel.exuno.definition.IConnectionInfoDefinition
import com.garterel.exuno.definition.ParameterDefinition
import com.garterel.exuno.definition.PortParameterDefinition
import com.garterel.ibm.svc.client.EventSeverity
import com.garterel.ibm.svc.client.KEY_EXCHANGE_ALGORITHM_TO_URL

/**
 * The definition is built the first time the property is read. Kotlin's default lazy mode is
 * synchronized, so concurrent first reads still produce a single instance.
 */
val CONNECTION_INFO_DEFINITION: IConnectionInfoDefinition by lazy {
    // Each top-level with call adds one entry: the host, the port, the credentials group and the
    // advanced group. The timeout inside the advanced group has a minimum of 1, so a value of zero
    // or less fails validation.
    ConnectionInfoDefinition()
            .with(
                    HostnameParameterDefinition("host", "Host")
                            .acceptFqdn()
                            .acceptShortName()
                            .acceptIpv4()
                            .acceptIpv6()
                            .withDescription("The IBM SVC/StorWize to connect to.")
            )
            .with(
                    PortParameterDefinition("port", "Port")
                            .asOptionalWithDefault(22)
                            .withDescription("The port for communication to SSH.")
            )
            .with(
                    GroupDefinition("credentials", "Credentials")
                            .asCredentialSet()
                            .with(ParameterDefinition("username", "Username"))
                            .with(ParameterDefinition("password", "Password")
                                    .asSensitive())
            )
            .with(
                    GroupDefinition("advanced", "Advanced")
                            .asAdvanced()
                            .with(
                                    EnumParameterDefinition(
                                            DataProviderCentricConnectionInfoKeys.EventSeverity.toString(),
                                            "Event Severity"
                                    )
                                            .apply {
                                                // Each EventSeverity constant becomes one valid
                                                // value, stored as its toString() and labelled with
                                                // its name. The two differ only if EventSeverity
                                                // overrides toString.
                                                EventSeverity.values().forEach { severity -> withValidValue(severity.toString(), severity.name) }
                                                // The default uses the same toString() conversion as
                                                // the values added above, so it always matches one
                                                // of them.
                                                asOptionalWithDefault(EventSeverity.Warning.toString())
                                                withDescription("The maximum event severity to collect.")
                                            }
                            )
                            .with(
                                    BoundedIntegerParameterDefinition("connection_timeout", "Connection Timeout (seconds)")
                                            .asOptionalWithDefault(30)
                                            .withMin(1)
                                            .withDescription("The number of seconds to allow for connecting to the SSH host.")
                            )
                            .with(
                                    EnumParameterDefinition(
                                            DataProviderCentricConnectionInfoKeys.KeyExchangeAlgorithm.toString(),
                                            "Key Exchange Algorithm"
                                    ).apply {
                                        withDescription("Specifies the type of key exchange algorithm used to generate a session key")
                                        // Each map entry adds one valid value, with the algorithm
                                        // string used as both value and label and the URL placed
                                        // in its description. The choices appear in the map's
                                        // iteration order.
                                        KEY_EXCHANGE_ALGORITHM_TO_URL.entries.forEach { (algorithm, url) ->
                                            withValidValue(algorithm, algorithm, "The $algorithm key exchange algorithm. For more information, please see: $url")
                                        }
                                        // This literal must stay equal to the default set below.
                                        // If one changes without the other, the default is no
                                        // longer among the valid values.
                                        withValidValue("system_default", "System Default", "Use the system's default SSH key exchange protocol")
                                        asOptionalWithDefault("system_default")
                                    }
                            )
                            .with(
                                    BooleanParameterDefinition(
                                            DataProviderCentricConnectionInfoKeys.StrictHostKeyChecking.toString(),
                                            "Strict Host Key Checking"
                                    ).apply {
                                        // On by default, so a host not in the known hosts database
                                        // is refused unless the user turns the check off.
                                        withDescription("Toggles the check for the current host against those " +
                                                "in the known hosts database.")
                                        asOptionalWithDefault(true)
                                    }
                            )
                            .with(
                                    BooleanParameterDefinition(
                                            DataProviderCentricConnectionInfoKeys.CollectVirtualDiskCapacities.toString(),
                                            "Collect Virtual Disk Capacities"
                                    ).apply {
                                        withDescription("Toggles collection of virtual disk capacities.")
                                        // With a true default, virtual disk capacities are
                                        // collected unless the user turns this off.
                                        asOptionalWithDefault(true)
                                    }
                            )
            )
}
