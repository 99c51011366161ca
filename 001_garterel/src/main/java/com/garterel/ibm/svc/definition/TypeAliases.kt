/*
 * Gives short names to shapes used by the SVC definitions: a function from two resources to one,
 * mutable resources keyed by string id, and string lists per stats file type.
 */
package com.garterel.ibm.svc.definition

import com.garterel.exuno.result.ExUnoResource
import com.garterel.ibm.svc.conversion.StatsFile

typealias ResourceAggregator = (ExUnoResource, ExUnoResource) -> ExUnoResource

typealias ResourceIdToExUnoResourceMap = MutableMap<String, ExUnoResource>

typealias StatsFileToFileContentMap = Map<StatsFile.StatsFileType, List<String>>
