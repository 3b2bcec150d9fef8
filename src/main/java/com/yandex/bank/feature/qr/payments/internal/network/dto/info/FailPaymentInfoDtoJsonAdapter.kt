/*
 * Converts FailPaymentInfoDto to and from a JSON object with one error string. Deserialization
 * scans every key and keeps the value under error through the shared string adapter. It discards
 * all other keys, then checks that error was seen. Serialization writes only that key.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.info

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class FailPaymentInfoDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FailPaymentInfoDto>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("error")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "error"
    )

    override fun toString(): String = "GeneratedJsonAdapter(FailPaymentInfoDto)"

    override fun fromJson(reader: JsonReader): FailPaymentInfoDto {
        // Stays null until the error key is read, which lets the missing case be caught after the
        // loop.
        var error: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 matches error; a JSON null value there throws unexpectedNull rather than
                // being stored.
                0 ->
                    error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "error",
                        "error",
                        reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For input {"code":1} the loop skips code, error stays null, and missingProperty is
        // thrown.
        return FailPaymentInfoDto(
            error = error ?: throw Util.missingProperty("error", "error", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FailPaymentInfoDto?) {
        // A null value throws instead of writing a JSON null; nullSafe() is needed to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        stringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
