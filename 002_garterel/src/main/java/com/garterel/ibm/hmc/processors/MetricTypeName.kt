/*
 * Maps a metric definition to its type string as a CharSequence, in the form joinToString and
 * other text-building calls take as a transform.
 */
package com.garterel.ibm.hmc.processors

import com.garterel.ibm.hmc.definitions.resources.IBMHMCMetricDefinition

private object MetricTypeName : (IBMHMCMetricDefinition) -> CharSequence {
        override fun invoke(metricDefinition: IBMHMCMetricDefinition) : CharSequence {
            return metricDefinition.type
        }
    }
