/*
 * Parses a stats filename into a file type, node and date, and holds the per-type logic that turns
 * XML statistics into rows keyed by column header. The constructor splits the name on underscores
 * and picks the type by matching the first part against each type's abbreviation; VirtualDisk is
 * the only type declared. For that type, the Jackson classes describe a document whose root holds
 * vdsk elements. Each enum entry reads one attribute from a disk element into a RowValue under its
 * header. addToOrUpdateOutputTable merges disks by idx, summing BigInteger counters when the same
 * idx recurs, while calculateSampleTime turns the root's timestamp and timezone into epoch seconds
 * for an extra sample-time column.
 */
package com.garterel.ibm.svc.conversion

import com.garterel.exuno.logging.ExUnoLogger
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement
import java.math.BigInteger
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlin.reflect.KProperty1

/**
 *  Works out the type of a stats file from its filename, and knows how to convert the file into rows.
 *  Apart from the number of underscore-separated parts, the filename is not validated.
 */
class StatsFile(val filename: String) {

    /**
     * Each subtype pairs a filename abbreviation with the columns it produces and the function
     * that builds rows. The sealed hierarchy limits the types to those declared here, and the
     * constructor's if-chain needs a branch for any type added.
     */
    sealed class StatsFileType {

        /**
         * Compared for exact, case-sensitive equality with the first underscore-separated part of
         * the filename in the constructor.
         */
        abstract val abbreviation : String
        /**
         * The full set of columns this type can emit. A given row may lack some of them, because
         * conversions that return null add no entry.
         */
        abstract val fieldList : Collection<IField>

        /**
         *  Takes the whole contents of each file, one string per file, and returns a list of rows, each row being a map
         *  keyed by [IField.header].
         */
        abstract val fileToTableConversion: (files: List<String>) -> List<Map<String, RowValue>>

        /**
         * Built on first access by the delegate and reused afterwards. Kotlin's default lazy
         * initialisation is synchronized, so concurrent first uses still create only one mapper
         * per type object.
         */
        internal val xmlMapper: XmlMapper by lazy { VirtualDiskXmlMapperFactory() }

        /**
         * Holds the XML shape, the column set and the merge and timestamp rules for the only file
         * type.
         */
        object VirtualDisk : StatsFileType() {

            /**
             * Read once, when this object is first initialised, from the system default zone at
             * that moment. It is not refreshed later, so an offset change after start-up is not
             * reflected here.
             */
            private val ZONE_OFFSET = OffsetDateTime.now().offset

            /**
             * Sealed so that a convert function can take either the document root or a disk
             * element as one parameter type. The field converters in this object expect the disk
             * element.
             */
            internal sealed class VirtualDiskStatsPOJO {

                /**
                 * Maps the diskStatsColl root element, whose attributes become the string fields.
                 * Because wrapping is off, each repeated vdsk child lands directly in the array,
                 * which stays null when there are none. Unknown attributes and elements are
                 * ignored instead of failing the parse.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                @JacksonXmlRootElement(localName = "diskStatsColl")
                data class Root(
                    @param:JacksonXmlProperty(isAttribute = true) val id: String,
                    @param:JacksonXmlProperty(isAttribute = true) val cluster: String?,
                    @param:JacksonXmlProperty(isAttribute = true) val timestamp: String?,
                    @param:JacksonXmlProperty(isAttribute = true) val timezone: String?,
                    @param:JacksonXmlElementWrapper(useWrapping = false) val vdsk: Array<VirtualDisk>?

                ) : VirtualDiskStatsPOJO()

                /**
                 * One vdsk element. Every counter is an optional attribute held as BigInteger,
                 * which has no fixed width, so sums of large counters cannot overflow. An absent
                 * attribute stays null and later yields no column, and idx is the key used to
                 * merge the same disk across files.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                data class VirtualDisk(
                    @param:JacksonXmlProperty(isAttribute = true) val idx: Int,
                    @param:JacksonXmlProperty(isAttribute = true) val id: String,
                    @param:JacksonXmlProperty(isAttribute = true) val ro: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val wo: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val rl: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val wl: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val rlw: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val wlw: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val gwo: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val gws: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val gwl: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctr: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctrs: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctw: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctws: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctp: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctps: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctrh: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctrhs: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctrhp: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctrhps: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctd: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctds: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwft: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwfts: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwwt: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwwts: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwfw: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwfws: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwfwsh: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwfwshs: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwh: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val ctwhs: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val cm: BigInteger?,
                    @param:JacksonXmlProperty(isAttribute = true) val cv: BigInteger?

                ) : VirtualDiskStatsPOJO()
            }

            /**
             * Pairs a column header with a function that extracts that column's value from a
             * parsed element, returning null when the element has no value for it.
             */
            internal interface ICanConvertPropertiesIntoRowValues : IField {
                val convert: (VirtualDiskStatsPOJO) -> RowValue?
            }

            /**
             * One entry per column read from a vdsk element. addToOrUpdateOutputTable walks
             * values() in declaration order, and fieldList lists them in that same order before
             * the sample-time column.
             */
            internal enum class FieldsFromVirtualDisk : ICanConvertPropertiesIntoRowValues {
                /**
                 * The id and name converters are defined elsewhere. Whatever they return takes
                 * part in summing only if it is a RowValue.BigInteger; any other kind keeps the
                 * first value stored for that disk.
                 */
                VirtualDiskId {
                    override val header: String = "virtual_disk_id"
                    override val convert = VirtualDiskIdConvert
                },
                VirtualDiskName {
                    override val header: String = "virtual_disk_name"
                    override val convert = VirtualDiskNameConvert
                },
                /**
                 * From here on each entry reads one BigInteger attribute through a property
                 * reference. The header text and the attribute are tied together only by this
                 * pairing, so swapping a reference silently moves data into another column.
                 */
                VDiskReadOperations {
                    override val header: String = "VDisk read operations"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ro)
                },
                VDiskWriteOperations {
                    override val header: String = "VDisk write operations"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::wo)
                },
                VDiskCumulativeReadResponseTime {
                    override val header: String = "VDisk cumulative read response time in milliseconds"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::rl)
                },
                VDiskCumulativeWriteResponseTimeInMilliseconds {
                    override val header: String = "VDisk cumulative write response time in milliseconds"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::wl)
                },
                VDiskWorstReadResponseTimeInMicrosecond {
                    override val header: String = "VDisk worst read response time in microsecond"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::rlw)
                },
                VDiskWorstWriteResponseTimeInMicrosecond {
                    override val header: String = "VDisk worst write response time in microsecond"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::wlw)
                },
                VDiskCumulativeTotalNumberOfOverlappingWrites {
                    override val header: String = "VDisk cumulative total number of overlapping writes"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::gwo)
                },
                VDiskRelationshipTotalSecondaryWrite {
                    override val header: String = "VDisk relationship total secondary writes"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::gws)
                },
                VDiskRelationshipCumulativeSecondaryWriteLatencyInMilliseconds {
                    override val header: String = "VDisk relationship cumulative secondary write latency in milliseconds"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::gwl)
                },
                TrackReads {
                    override val header: String = "Track reads"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctr)
                },
                TrackReadSectorCount {
                    override val header: String = "Track read sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctrs)
                },
                TrackWrite {
                    override val header: String = "Track write"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctw)
                },
                TrackWriteSectorCount {
                    override val header: String = "Track write sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctws)
                },
                TrackPrestaged {
                    override val header: String = "Track prestaged"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctp)
                },
                PrestageSectorCount {
                    override val header: String = "Prestage sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctps)
                },
                TrackReadCacheHits {
                    override val header: String = "Track read cache hits"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctrh)
                },
                TrackReadCacheHitsSectorCount {
                    override val header: String = "Track read cache hits sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctrhs)
                },
                TrackReadCacheHitsOnAnyPrestagedArea {
                    override val header: String = "Track read cache hits on any prestaged area"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctrhp)
                },
                ReadCacheHitsOnPrestagedDataSectorCount {
                    override val header: String = "Read cache hits on prestaged data sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctrhps)
                },
                TrackDestages {
                    override val header: String = "Track destages"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctd)
                },
                TrackDestageSectorCount {
                    override val header: String = "Track destage sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctds)
                },
                TrackWritesInFlushThroughMode {
                    override val header: String = "Track writes in flush through mode"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwft)
                },
                TrackWritesInFlushThroughModeSectorCount {
                    override val header: String = "Track writes in flush through mode sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwfts)
                },
                TrackWritesInWriteThroughMode {
                    override val header: String = "Track writes in write through mode"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwwt)
                },
                TrackWritesInWriteThroughModeSectorCount {
                    override val header: String = "Track writes in write through mode sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwwts)
                },
                TrackWritesInFastWriteMode {
                    override val header: String = "Track writes in fast write mode"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwfw)
                },
                TrackWritesInFastWriteModeSectorCount {
                    override val header: String = "Track writes in fast write mode sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwfws)
                },
                /**
                 * Long headers are allowed. The header string is the map key, so it must stay
                 * unique across all entries, or toMap will let one column overwrite another when
                 * the row is built.
                 */
                TrackWritesInFastWriteModeThatWereWrittenInWriteThroughDueToALackOfMemory {
                    override val header: String =
                        "Track writes in fast write mode that were written in write through due to a lack of memory"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwfwsh)
                },
                TrackWritesInFastWriteModeThatWereWrittenInWriteThroughDueToALackOfMemorySectorCount {
                    override val header: String =
                        "Track writes in fast write mode that were written in write through due to a lack of memory sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwfwshs)
                },
                TrackWriteHitsOnDirtyData {
                    override val header: String = "Track write hits on dirty data"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwh)
                },
                TrackWriteHitsOnDirtyDataSectorCount {
                    override val header: String = "Track write hits on dirty data sector count"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::ctwhs)
                },
                QuantityOfWriteCacheDataInSectors {
                    override val header: String = "Quantity of write cache data in sectors"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::cm)
                },
                QuantityOfCacheDataInSectors {
                    override val header: String = "Quantity of cache data in sectors"
                    override val convert: (VirtualDiskStatsPOJO) -> RowValue? =
                        safelyRetrieveNullableBigInteger(VirtualDiskStatsPOJO.VirtualDisk::cv)
                },
                ;
            }

            /**
             * Not read from vdsk elements, so it has no converter. Its value comes from
             * calculateSampleTime and is attached only when a disk's row is first created.
             */
            internal val SampleTimeInSecondsSinceEpoch = object : IField {
                override val header = "sample_time_in_seconds_since_epoch"
            }

            /**
             * Must match the filename prefix exactly for the constructor to choose this type.
             */
            override val abbreviation = "Nv"

            /**
             * Every enum column in declaration order, followed by the sample-time column, which is
             * appended last.
             */
            override val fieldList: Collection<IField> =
                FieldsFromVirtualDisk.values().asList() + SampleTimeInSecondsSinceEpoch

            /**
             * Each string is one whole XML document, one per node's file; counters of the same
             * disk are summed across the files. A root without vdsk elements yields no rows.
             */
            override val fileToTableConversion: (List<String>) -> List<Map<String, RowValue>> = VirtualDiskFileToTable

            /**
             *  Iterates through all the fields in [FieldsFromVirtualDisk] to add to or update an entry in
             *  [outputTable].  Values for a disk already in the table are summed.
             */
            internal fun addToOrUpdateOutputTable(
                outputTable: MutableMap<Int, MutableMap<String, RowValue>>,
                virtualDisk: VirtualDiskStatsPOJO.VirtualDisk,
                sampleTime: RowValue.Long?
            ) {
                // Builds a fresh header-to-value map for this disk. Entries whose converter
                // returns null are dropped by mapNotNull, so missing attributes produce missing
                // keys rather than null values. toMap keeps the last pair when headers repeat.
                val rowForDisk = FieldsFromVirtualDisk.values()
                    .mapNotNull { field -> field.convert(virtualDisk)?.let { Pair(field.header, it) } }
                    .toMap()
                    .toMutableMap()
                // Rows are merged by idx, not by the id attribute, so two elements sharing an idx
                // are treated as the same disk even if their ids differ.
                val key = virtualDisk.idx
                val existingEntryInOutputTable = outputTable[key]

                // First sighting of this idx. The new map itself becomes the stored row and is
                // mutated by later calls. The sample time is recorded only here, so later files
                // never change it.
                if (existingEntryInOutputTable == null) {
                    sampleTime?.let { rowForDisk[SampleTimeInSecondsSinceEpoch.header] = it }
                    outputTable[key] = rowForDisk
                } else {
                    // Example: the stored row has VDisk read operations 10 and the new element has
                    // 5, so the stored value becomes 15. A counter absent from the stored row is
                    // copied in as is.
                    for (entry in rowForDisk.entries) {
                        // Any value that is not a RowValue.BigInteger is skipped, so the first
                        // file's value for that column stands.
                        val valueFromRow = (entry.value as? RowValue.BigInteger) ?: continue
                        // Looked up by header, the same key the stored row was built with, so
                        // columns line up across files.
                        val existingValue = existingEntryInOutputTable[entry.key]

                        if (existingValue == null) {
                            existingEntryInOutputTable[entry.key] = valueFromRow
                        } else {
                            // A stored value of another kind is left untouched, and the new value
                            // for that column is discarded.
                            if (existingValue is RowValue.BigInteger) {
                                existingEntryInOutputTable[entry.key] = RowValue.BigInteger(
                                    existingValue.value.add(valueFromRow.value)
                                )
                            }
                        }
                    }
                }
            }

            /**
             * Turns a property reference into a convert function. The cast throws
             * ClassCastException if it is handed a Root rather than a disk element. A null
             * attribute gives null, so no column is emitted for it.
             */
            private fun safelyRetrieveNullableBigInteger(
                property: KProperty1<VirtualDiskStatsPOJO.VirtualDisk, BigInteger?>
            ): (VirtualDiskStatsPOJO) -> RowValue? = { virtualDiskStatsPOJO ->

                val virtualDisk = virtualDiskStatsPOJO as VirtualDiskStatsPOJO.VirtualDisk
                property.get(virtualDisk)?.let { RowValue.BigInteger(it) }
            }

            /**
             * Both inputs are joined with a space and followed by a trailing space, which matches
             * the pattern's own trailing space. The O letter expects a localized offset such as
             * GMT or GMT+2. The string template renders a null argument as the text null, which
             * fails to parse.
             */
            internal fun calculateSampleTime(timestamp: String?, timezone: String?): RowValue.Long? {
                val time = try {
                    OffsetDateTime.parse(
                        "$timestamp $timezone ",
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss O ")
                    )
                } catch (e: DateTimeParseException) {

                    // A bad or missing timestamp is logged and null is returned. The disk row is
                    // then stored without a sample-time column instead of failing the whole
                    // conversion.
                    ExUnoLogger.warn(
                        "Encountered a DateTimeParseException when attempting to create " +
                            "calculate the time since the epoch for timestamp [$timestamp] and timezone [$timezone]",
                        e
                    )
                    return null
                }

                ExUnoLogger.debug("Time from sample:                   $time")
                ExUnoLogger.debug("Time from zone same instant:        ${time.atZoneSameInstant(ZONE_OFFSET)}")
                // Returns the parsed instant as whole seconds since the epoch, wrapped as a
                // RowValue.Long for the sample-time column.
                return RowValue.Long(time.atZoneSameInstant(ZONE_OFFSET).toEpochSecond())
            }
        }
    }

    /**
     * Set in init from the filename prefix; the constructor can assign only VirtualDisk.
     */
    val type: StatsFileType

    /**
     * The third underscore-separated part of the filename, taken verbatim and possibly empty.
     */
    val node: String

    /**
     * The fourth and fifth parts joined with no separator, so the underscore between them is lost.
     * For parts a_b_c_d_e this gives de.
     */
    val date: String

    /**
     * Note: this will throw an [UnexpectedFormatException] if the filename isn't structured correctly.
     */
    init {
        /*
         *  The filename is split on underscores into five parts: the first is the abbreviation of the file type,
         *  the third is the node, and the fourth and fifth together make up the date.
         */
        val split = filename.split('_')

        // split keeps empty strings, so consecutive or trailing underscores still count as parts.
        // For example, a__c_d_e has five parts with an empty second one and passes this check,
        // while names with four or six parts are rejected here.
        if (split.size != 5) {
            throw UnexpectedFormatException("filename was not five strings separated by underscores")
        }

        // A correctly shaped name with an unknown prefix raises UnsupportedOperationException
        // rather than UnexpectedFormatException, so callers that catch only the latter will see it
        // propagate.
        if (split.first() == StatsFileType.VirtualDisk.abbreviation) {
            // Every branch either assigns all three vals or throws, which Kotlin requires for vals
            // declared without initialisers.
            type = StatsFileType.VirtualDisk
            node = split[2]
            date = split[3] + split[4]

        } else {
            throw UnsupportedOperationException(
                "Encountered an unexpected stats file prefix, " +
                    "'${split.first()}', in the filename"
            )
        }
    }

    /**
     * Overrides message and cause so callers read the supplied values. The cause is exposed only
     * through the overridden property and is not passed to the Exception constructor.
     */
    class UnexpectedFormatException(
        override val message: String,
        override val cause: Throwable?
    ) : Exception(message) {
        /**
         * Convenience form for failures that have no underlying cause.
         */
        constructor(message: String) : this(message, null)
    }
}
