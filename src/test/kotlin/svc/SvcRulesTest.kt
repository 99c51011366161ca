/*
 * Checks, on fixed device output, how the Command parsers turn delimited SVC output into rows of
 * RowValue, how EventHelper filters events by the event_severity setting, and how StatsFile merges
 * per-node IO statistics XML into per-disk rows. The out helper turns "|" into the real delimiter
 * and ends every line with a newline. Each test builds its input, runs one parser or filter, and
 * compares the whole result with an expected list or map.
 */
package svc

import com.garterel.exuno.definition.EventDefinition
import com.garterel.exuno.request.ConnectionInfo
import com.garterel.ibm.svc.Command
import com.garterel.ibm.svc.collection.EventHelper
import com.garterel.ibm.svc.conversion.RowValue
import com.garterel.ibm.svc.conversion.StatsFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.math.BigInteger

/** The rules the SVC jobs rest on: parsing of the command outputs, the event-severity filter and the IO statistics merge. */
class SvcRulesTest {
    /** Device output as the collector gets it: "|" written for the delimiter U+001F. */
    private fun out(vararg lines: String) = lines.joinToString("") { it.replace('|', Command.DELIMITER) + "\n" }

    @Test
    fun tableKeepsGoodCellsAndDropsRowsOfAnotherWidth() {
        // The header names six columns, one of which the parser does not know; the rows test a bad
        // cell, a short row and an empty cell.
        val rows = Command.Node.parse("lsnode", out(
            "id|name|status|IO_group_id|config_node|not_a_field",
            "1|node1|online|x|yes|?",
            "2|node2|online|0",
            "3||offline|1|no|?"))
        // node1 loses IO_group_id ("x" is no number) and the unknown column. node2 has four cells
        // against six headers and is dropped whole. node3 loses its empty name. "yes"/"no" become
        // booleans, and the row order of the input is kept.
        assertEquals(listOf(
            mapOf("id" to RowValue.Int(1), "name" to RowValue.String("node1"), "status" to RowValue.String("online"), "config_node" to RowValue.Boolean(true)),
            mapOf("id" to RowValue.Int(3), "status" to RowValue.String("offline"), "IO_group_id" to RowValue.Int(1), "config_node" to RowValue.Boolean(false))), rows)
    }

    @Test
    fun invertedTablesFoldIntoOneRow() {
        val capacities = Command.VirtualDiskCapacities(7)
        // hashCode follows the disk id, not object identity.
        assertEquals(Command.VirtualDiskCapacities(7).hashCode(), capacities.hashCode())
        // Key/value lines fold into one row and the three-cell line is ignored. name is not kept,
        // and used_capacity is divided by 1048576 (2^20), so 2097152 gives 2.0.
        assertEquals(listOf(mapOf("id" to RowValue.Int(7), "used_capacity" to RowValue.Double(2.0))),
            capacities.parse("lsvdisk 7", out("id|7", "name|vdisk7", "used_capacity|2097152", "odd|line|here")))

        // Each tier line names the tier for the tier_capacity line after it, so the pairs become
        // "<tier>_tier_capacity": 1048576 gives 1.0 and 3145728 gives 3.0. Unlike lsnode, the
        // system id stays a string, so "0001" keeps its leading zeros.
        val system = Command.System.parse("lssystem", out("id|0001", "tier|tier0_flash", "tier_capacity|1048576", "tier|tier_nearline", "tier_capacity|3145728"))
        assertEquals(listOf(mapOf("id" to RowValue.String("0001"), "tier0_flash_tier_capacity" to RowValue.Double(1.0), "tier_nearline_tier_capacity" to RowValue.Double(3.0))), system)
    }

    @Test
    fun statsTablesGiveOneRowPerNodeWithCurrentAndPeak() {
        val rows = Command.NodeStats.parse("lsnodestats", out(
            "node_id|node_name|stat_name|stat_current|stat_peak|stat_peak_time",
            "1|node1|cpu_pc|3|7|190101115900",
            "1|node1|unknown_stat|1|1|190101115900",
            "2|node2|cpu_pc|5|9|190101115900",
            "2|node2|fc_mb|8|30|190101115800"))
        // Only the cpu and fc keys are compared, so node_name and any other columns don't matter
        // here. For each node, stat_current is stored under the stat name and stat_peak under the
        // name plus "_peak".
        assertEquals(listOf(mapOf("cpu_pc" to 3, "cpu_pc_peak" to 7), mapOf("cpu_pc" to 5, "cpu_pc_peak" to 9, "fc_mb" to 8, "fc_mb_peak" to 30)),
            rows.map { row -> row.filterKeys { it.startsWith("cpu") || it.startsWith("fc") }.mapValues { (it.value as RowValue.Int).value } })
        // The lines are grouped by node into one row each, in input order, and each row carries
        // node_name as a string.
        assertEquals(listOf("node1", "node2"), rows.map { (it["node_name"] as RowValue.String).value })
    }

    @Test
    fun eventSeverityLetsThroughWhatIsAtLeastAsSevere() {
        val critical = EventDefinition("073003", "critical").asCritical()
        val warning = EventDefinition("074002", "warning").asWarning()
        val info = EventDefinition("980221", "info").asInfo()
        // Each setting maps to the event types that pass it. "Loud" is not a known level.
        val passing = listOf("Critical", "Warning", "Off", "Loud").associateWith { setting ->
            val helper = EventHelper(ConnectionInfo().apply { set("event_severity", setting) })
            listOf(critical, warning, info).filter { helper.shouldCreateEvent(it) }.map { it.type }
        }
        // A setting lets through its own level and the levels above it. Info passes none of these
        // settings, and Off or an unknown value lets nothing through.
        assertEquals(mapOf("Critical" to listOf("073003"), "Warning" to listOf("073003", "074002"), "Off" to emptyList<String>(), "Loud" to emptyList<String>()), passing)
    }

    @Test
    fun ioStatisticsOfAllNodesAreSummedPerDisk() {
        // Builds one node's statistics document in the vDiskStats namespace, holding the given
        // vdsk elements.
        fun file(node: String, vararg disks: String) = """<?xml version="1.0" encoding="utf-8" ?>
            <diskStatsColl xmlns="http://ibm.com/storage/management/performance/api/2005/08/vDiskStats" id="$node" cluster="svc1"
              timestamp="2019-01-01 12:00:00" timezone="GMT-5:00">${disks.joinToString("")}</diskStatsColl>"""
        // The middle input is not XML. It must be skipped without losing the other two files.
        val rows = StatsFile.StatsFileType.VirtualDisk.fileToTableConversion(listOf(
            file("node1", """<vdsk idx="0" id="vdisk0" ro="1000" wo="7"/>""", """<vdsk idx="1" id="vdisk1" ro="10"/>"""),
            "not xml",
            file("node2", """<vdsk idx="0" id="vdisk0" ro="500"/>""", """<vdsk idx="2" id="vdisk2" ro="3"/>""")))
        // vdisk0 reads are summed across nodes: 1000 + 500 = 1500. A counter that no node reported
        // stays null rather than 0. Rows are ordered by idx, which becomes virtual_disk_id, and
        // the counters are BigIntegers.
        assertEquals(listOf(
            listOf(RowValue.Int(0), RowValue.BigInteger(BigInteger("1500")), RowValue.BigInteger(BigInteger("7"))),
            listOf(RowValue.Int(1), RowValue.BigInteger(BigInteger("10")), null),
            listOf(RowValue.Int(2), RowValue.BigInteger(BigInteger("3")), null)),
            rows.map { listOf(it["virtual_disk_id"], it["VDisk read operations"], it["VDisk write operations"]) })
        // 12:00:00 at GMT-5:00 is 17:00 UTC: 1546300800 (2019-01-01 00:00 UTC) + 61200 =
        // 1546362000. So the timezone attribute is applied.
        assertEquals(RowValue.Long(1546362000), rows.first()["sample_time_in_seconds_since_epoch"])
    }
}
