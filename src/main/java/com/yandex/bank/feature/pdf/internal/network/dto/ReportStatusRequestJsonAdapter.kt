/*
 * Reads and writes the JSON object for a report-status request, whose only field is reportId.
 * fromJson walks the object's names against a one-entry options table, keeps the last reportId it
 * sees, skips any other name with its value, and builds the request only after endObject. toJson
 * always writes exactly that one field through the shared string adapter.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ReportStatusRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportStatusRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reportId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "reportId")

    public override fun toString(): String = "GeneratedJsonAdapter(" + "ReportStatusRequest" + ")"

    public override fun fromJson(reader: JsonReader): ReportStatusRequest {
        var reportId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for reportId and -1 for any other name, so unknown fields are
            // dropped rather than rejected.
            when (reader.selectName(options)) {
                // An explicit JSON null for reportId fails here, while an absent key fails later
                // as a missing property.
                0 -> reportId = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("reportId", "reportId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReportStatusRequest(
            reportId = reportId ?: throw Util.missingProperty("reportId", "reportId", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ReportStatusRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reportId")
        stringAdapter.toJson(writer, value_.reportId)
        writer.endObject()
    }
}
