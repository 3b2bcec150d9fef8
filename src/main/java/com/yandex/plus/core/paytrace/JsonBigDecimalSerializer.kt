/*
 * Writes a BigDecimal as a JSON string through toString, and decoding throws.
 */
package com.yandex.plus.core.paytrace

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer

internal object JsonBigDecimalSerializer : KSerializer<BigDecimal> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("JsonBigDecimalSerializer") {
            element("value", serializer<String>().descriptor)
        }

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // The text keeps scale and precision: 0.10 is written as "0.10", where a double would give
        // 0.1. Some scales come out in exponent form, such as 1E+3.
        val rendered = value.toString()
        encoder.encodeString(rendered)
    }

    override fun deserialize(decoder: Decoder): BigDecimal {
        throw UnsupportedOperationException("Deserialization of BigDecimal is not supported!")
    }
}
