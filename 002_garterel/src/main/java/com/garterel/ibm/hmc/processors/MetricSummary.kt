package com.garterel.ibm.hmc.processors

import com.garterel.exuno.result.IMetric

/**
 * Renders a metric as "type : value", for joining into summaries.
 */
private object MetricSummary : (IMetric) -> CharSequence {
            override fun invoke(it: IMetric): CharSequence {
                return "${it.type} : ${it.stringValue}"
            }
        }
