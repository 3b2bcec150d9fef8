/*
 * Writes a Throwable as a JSON object with a class field, plus a message field when the throwable
 * has a message. Decoding throws.
 */
package com.yandex.plus.core.paytrace

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer
import utils.stringOf

internal object JsonThrowableSerializer : KSerializer<Throwable> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("JsonThrowableSerializer") {
            element("class", serializer<String>().descriptor)
            // This element is optional because serialize leaves it out entirely when message is
            // null, so readers must cope with its absence.
            element("message", serializer<String>().descriptor, isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: Throwable) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(
            descriptor = descriptor,
            index = 0,
            value = value.stringOf()
        )
        // A null message produces no key at all, so a throwable created without a message yields
        // an object with only the class field.
        value.message?.let { message ->
            composite.encodeStringElement(
                descriptor = descriptor,
                index = 1,
                value = message
            )
        }
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Throwable {
        throw UnsupportedOperationException("Deserialization of Throwable is not supported!")
    }
}
