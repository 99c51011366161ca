/*
 * Gives Jackson's readValue the Root target type, as VirtualDiskResultsParser uses it.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO
import com.fasterxml.jackson.core.type.TypeReference

internal class VirtualDiskRootTypeReference : TypeReference<VirtualDiskStatsPOJO.Root>()
