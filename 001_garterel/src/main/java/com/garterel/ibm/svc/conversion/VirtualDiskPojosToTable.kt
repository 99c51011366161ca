/*
 * Walks the parsed Root results in list order and works out one sample time per Root from its
 * timestamp and timezone. It hands each contained disk, with that time, to
 * VirtualDisk.addToOrUpdateOutputTable, which fills the caller's outputTable in place.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk
import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO

internal class VirtualDiskPojosToTable(
    private val virtualDiskResults: List<VirtualDiskStatsPOJO.Root>,
    private val outputTable: MutableMap<Int, MutableMap<String, RowValue>>
) : () -> Unit {

    override fun invoke() {
        for (virtualDiskResult in virtualDiskResults) {
            val sampleTime = VirtualDisk.calculateSampleTime(virtualDiskResult.timestamp, virtualDiskResult.timezone)

            val vdsk = virtualDiskResult.vdsk
            // A Root with no vdsk list adds nothing.
            if (vdsk != null) {
                for (disk in vdsk) {
                    VirtualDisk.addToOrUpdateOutputTable(outputTable, disk, sampleTime)
                }
            }
        }
    }
}
