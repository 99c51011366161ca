/*
 * Parses each XML string into a Root with the shared VirtualDisk.xmlMapper. Strings that fail to
 * parse are logged and dropped, so the result can be shorter than the input.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.exuno.logging.ExUnoLogger
import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk
import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO

internal class VirtualDiskResultsParser(private val xmlFiles: List<String>) : () -> List<VirtualDiskStatsPOJO.Root> {

    override fun invoke() =
        xmlFiles.mapNotNull {
            try {
                VirtualDisk.xmlMapper.readValue(it, VirtualDiskRootTypeReference())
            } catch (e: Exception) {
                ExUnoLogger.warn("Unable to parse XML: ${e.message}")
                ExUnoLogger.debug("Unable to parse XML", e)
                null
            }
        }
}
