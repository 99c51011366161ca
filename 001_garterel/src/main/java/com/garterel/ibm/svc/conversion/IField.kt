package com.garterel.ibm.svc.conversion

interface IField {
    /**
     * The top-level lookup string/mappable key that the implementation will be searching for
     */
    val header: String
    /**
     * If the column header is different than the data's mapping key, set this.
     */
    val mapFrom: String get() = header
}
