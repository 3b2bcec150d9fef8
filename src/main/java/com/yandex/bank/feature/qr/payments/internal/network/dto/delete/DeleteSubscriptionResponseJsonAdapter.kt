/*
 * Reads and writes DeleteSubscriptionResponse as a JSON object whose only required key is message.
 * fromJson opens the object, loops over its names, then closes it before building the result.
 * Unknown keys are consumed by the skip branch, so they are not left in the stream.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.delete

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class DeleteSubscriptionResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeleteSubscriptionResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "message"
    )

    override fun toString(): String = "GeneratedJsonAdapter(DeleteSubscriptionResponse)"

    override fun fromJson(reader: JsonReader): DeleteSubscriptionResponse {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for message and -1 for any other name.
            when (reader.selectName(options)) {
                0 ->
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "message",
                        "message",
                        reader
                    )
                -1 -> {
                    // Both the name and its value must be skipped to keep the reader on the next
                    // key, so {"extra":{"a":1},"message":"ok"} still parses.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // message is null here only when the key never appeared, and that case throws
        // missingProperty.
        return DeleteSubscriptionResponse(
            message = message ?: throw Util.missingProperty(
                "message",
                "message",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeleteSubscriptionResponse?) {
        // Writing null throws rather than emitting a JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
