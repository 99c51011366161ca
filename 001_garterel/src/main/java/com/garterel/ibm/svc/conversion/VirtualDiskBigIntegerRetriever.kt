/*
 * Turns a VirtualDisk entry into a BigInteger row value by reading the property it was built with,
 * so one class can serve several BigInteger fields.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.conversion.StatsFile.StatsFileType.VirtualDisk.VirtualDiskStatsPOJO
import java.math.BigInteger
import kotlin.reflect.KProperty1

internal class VirtualDiskBigIntegerRetriever(private val property: KProperty1<VirtualDiskStatsPOJO.VirtualDisk, BigInteger?>) :
    (VirtualDiskStatsPOJO) -> RowValue? {
    override fun invoke(pojo: VirtualDiskStatsPOJO): RowValue? {
        return when (pojo) {
            is VirtualDiskStatsPOJO.Root -> null
            is VirtualDiskStatsPOJO.VirtualDisk -> {
                // A null property value gives null rather than a row value, just as a Root entry
                // does.
                property.get(pojo)?.let { RowValue.BigInteger(it) }
            }
        }
    }
}
