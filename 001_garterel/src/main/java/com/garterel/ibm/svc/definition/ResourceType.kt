/*
 * Closed set of resource kinds, each a singleton holding a lowercase underscore key and display
 * labels.
 */
package com.garterel.ibm.svc.definition

/**
 * Being sealed with every subtype declared here, a when over ResourceType can be exhaustive
 * without an else branch.
 */
sealed class ResourceType {
    abstract val type: String
    abstract val labelSingular: String
    abstract val labelPlural: String

    object Cluster: ResourceType() {
        override val type = "cluster"
        override val labelSingular = "Cluster"
        /**
         * The plural appends "s" to the singular, so "Storage Pool" becomes "Storage Pools"; an
         * irregular plural would need its own literal.
         */
        override val labelPlural = "${labelSingular}s"

    }

    object Node: ResourceType() {
        override val type = "node"
        override val labelSingular = "Node"
        override val labelPlural = "${labelSingular}s"

    }

    object StoragePool: ResourceType() {
        override val type = "storage_pool"
        override val labelSingular = "Storage Pool"
        override val labelPlural = "${labelSingular}s"

    }

    object Snapshot: ResourceType() {
        override val type = "snapshot"
        override val labelSingular = "Snapshot"
        override val labelPlural = "${labelSingular}s"

    }

    object VirtualDisk: ResourceType() {
        override val type = "virtual_disk"
        override val labelSingular = "Virtual Disk"
        override val labelPlural = "${labelSingular}s"

    }
}
