/*
 * Builds an XmlMapper with Kotlin support for constructors and nullability, and with
 * case-insensitive property matching for XML element names.
 */
package com.garterel.ibm.svc.conversion

import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule

internal object VirtualDiskXmlMapperFactory : () -> XmlMapper {
    override fun invoke(): XmlMapper {
        val mapper = XmlMapper()
        mapper.registerModule(KotlinModule())
        mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)

        return mapper
    }
}
