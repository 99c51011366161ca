package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO

internal object VirtualDiskIdConvert : (VirtualDiskStatsPOJO) -> RowValue? {

    override fun invoke(pojo: VirtualDiskStatsPOJO): RowValue? {
        // Root carries no disk of its own, so it yields no value and only VirtualDisk entries
        // produce an id.
        return when (pojo) {
            is VirtualDiskStatsPOJO.Root -> null
            is VirtualDiskStatsPOJO.VirtualDisk -> {
                RowValue.Int(pojo.idx)
            }
        }
    }
}
