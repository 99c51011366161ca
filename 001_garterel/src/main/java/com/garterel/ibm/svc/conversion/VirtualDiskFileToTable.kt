package com.garterel.ibm.svc.conversion

import com.garterel.ibm.svc.time
import java.util.LinkedHashMap

internal object VirtualDiskFileToTable : (List<String>) -> List<Map<String, RowValue>> {

    override operator fun invoke(xmlFiles: List<String>): List<Map<String, RowValue>> {
        //First deserialize all info into POJOs
        val virtualDiskResults = time(
            "Strings to POJOs via Jackson",
            VirtualDiskResultsParser(xmlFiles)
        )

        //Now take the results and put it into a table structure
        val outputTable = LinkedHashMap<Int, MutableMap<String, RowValue>>()

        // Filled in place by the step below; LinkedHashMap keeps rows in first-seen order by
        // integer key.
        time(
            "POJOs to Table",
            VirtualDiskPojosToTable(virtualDiskResults, outputTable)
        )

        // Keys are dropped here, leaving one row per disk in insertion order.
        return outputTable.values.toList()
    }
}
