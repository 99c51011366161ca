/*
 * Renders a metric as text made of its type, then " : ", then its string value, for example "x :
 * 5" for a metric of type x with value 5.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.exuno.result.IMetric

private object MetricSummary : (IMetric) -> CharSequence {
            override fun invoke(metric: IMetric): CharSequence {
                return "${metric.type} : ${metric.stringValue}"
            }
        }
