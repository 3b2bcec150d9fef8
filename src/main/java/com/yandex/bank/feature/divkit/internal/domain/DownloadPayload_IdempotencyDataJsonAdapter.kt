/*
 * Converts DownloadPayload.IdempotencyData to and from a JSON object with one "operation_key"
 * string field, using Moshi. Reading matches each field name against a prebuilt options table,
 * hands the value to a string adapter taken from the Moshi instance, and builds the object after
 * the closing brace. Writing emits that same single field.
 */
package com.yandex.bank.feature.divkit.internal.domain

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class DownloadPayload_IdempotencyDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DownloadPayload.IdempotencyData>() {
    /**
     * selectName returns 0 for "operation_key", the index fromJson branches on; adding names
     * changes those indices.
     */
    private var options: JsonReader.Options = JsonReader.Options.of("operation_key")

    private var stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "operationKey"
    )

    public override fun fromJson(reader: JsonReader): DownloadPayload.IdempotencyData {
        var operationKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null is rejected here instead of being treated as absent.
                    operationKey = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "operationKey",
                        "operation_key",
                        reader
                    )
                }

                -1 -> {
                    // Unknown fields are skipped, so extra keys are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws only after the whole object is consumed; a repeated key keeps its
        // last value.
        return DownloadPayload.IdempotencyData(
            operationKey = operationKey ?: throw Util.missingProperty(
                "operationKey", "operation_key", reader
            )
        )
    }

    public override fun toJson(writer: JsonWriter, value: DownloadPayload.IdempotencyData?) {
        // Null is refused here, so nullable values need a nullSafe wrapper.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("operation_key")
        stringAdapter.toJson(writer, value.operationKey)
        writer.endObject()
    }

    public override fun toString(): String = "GeneratedJsonAdapter(${"DownloadPayload.IdempotencyData"})"
}
