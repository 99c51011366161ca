/*
 * Re-types resources. Those whose type appears in the definition's fromOtherTypes are rebuilt with
 * the definition's toResource. They keep their metrics, hrefs, parent and child links, merge keys
 * and events. They also gain an "hmc_type" metric: the type label minus " Adapter", trimmed, so
 * "Ethernet Adapter" gives "Ethernet". All other resources pass through unchanged after the
 * converted ones. When fromOtherTypes is null, nothing is converted.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.ibm.hmc.definitions.resources.IBMHMCResource
import com.garterel.ibm.hmc.definitions.resources.IBMHMCResourceDefinition

object ResourceConverter {

    fun convertToDefinition(resources: Collection<IBMHMCResource>, definition: IBMHMCResourceDefinition): Collection<IBMHMCResource> {
        val convertibleResources = resources.filter {
            definition.fromOtherTypes?.any { frm -> it.type == frm.type } ?: false
        }

        val newResources = convertibleResources.map {
            val hmcType = definition.getMyMetricDefinition("hmc_type")
                    .toMetric(it.typeLabel.replace(" Adapter", "").trim())

            val res = definition.toResource(it.metrics + hmcType, it.hrefs, it.childHrefsByType, it.parentHrefsByType, it.parentIdsByType, it.mergeMetrics)
            res.addEvents(it.events)

            res
        }

        val others = resources.filterNot { definition.fromOtherTypes?.any { frm -> it.type == frm.type } ?: false }
        return newResources + others
    }
}
