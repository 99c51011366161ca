/*
 * Turns a VirtualDisk entry's id string into a String row value; Root entries yield null because
 * they carry no disk.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO

internal object VirtualDiskNameConvert : (VirtualDiskStatsPOJO) -> RowValue? {

    override fun invoke(pojo: VirtualDiskStatsPOJO): RowValue? {
        return when (pojo) {
            is VirtualDiskStatsPOJO.Root -> null
            is VirtualDiskStatsPOJO.VirtualDisk -> {
                RowValue.String(pojo.id)
            }
        }
    }
}
