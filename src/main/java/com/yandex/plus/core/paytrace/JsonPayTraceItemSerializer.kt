/*
 * Writes a trace item as a four-field JSON object holding the formatted time, the thread id, the
 * operation name and the operation's own contents. The operation is used twice, once reduced to a
 * name string and once serialized in full by PlusPayOperationSerializer. Reading an item back
 * throws.
 */
package com.yandex.plus.core.paytrace

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer
import tracing.PlusPayOperationSerializer
import utils.stringOf

internal object JsonPayTraceItemSerializer : KSerializer<PlusPayTraceItem> {

    /**
     * SimpleDateFormat is not thread-safe, so the format call below locks on this one shared
     * instance. It uses the default time zone, so time 0 prints as 1970-01-01 00:00:00.000 only
     * under UTC.
     */
    private val dateTimeFormatter by lazy {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT)
    }

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("JsonPayTraceItemSerializer") {
            element("time", serializer<String>().descriptor)
            element("threadId", serializer<Long>().descriptor)
            element("operation", serializer<String>().descriptor)
            element("details", serializer<PlusPayOperation>().descriptor)
        }

    override fun serialize(encoder: Encoder, value: PlusPayTraceItem) {
        // Destructuring follows PlusPayTraceItem's component order.
        val (time, threadId, operation) = value

        // Element indices 0 to 3 below must match the order declared in descriptor.
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(
            descriptor = descriptor,
            index = 0,
            value = synchronized(dateTimeFormatter) { dateTimeFormatter.format(Date(time)) }
        )
        composite.encodeLongElement(
            descriptor = descriptor,
            index = 1,
            value = threadId
        )
        composite.encodeStringElement(
            descriptor = descriptor,
            index = 2,
            value = operation.stringOf()
        )
        composite.encodeSerializableElement(
            descriptor = descriptor,
            index = 3,
            serializer = PlusPayOperationSerializer,
            value = operation
        )
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PlusPayTraceItem {
        throw UnsupportedOperationException("Deserialization of PayTraceItem is not supported!")
    }

}
