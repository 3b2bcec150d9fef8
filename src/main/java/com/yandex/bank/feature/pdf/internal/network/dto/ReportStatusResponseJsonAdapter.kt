/*
 * Converts between JSON and ReportStatusResponse, whose single required field is report. Parsing
 * scans the object's names and hands the report value to the nested ReportResponse adapter, which
 * is taken from Moshi at construction; every other name is skipped along with its value. Writing
 * emits that same single field through the same adapter.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ReportStatusResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ReportStatusResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("report")

    private val reportResponseAdapter: JsonAdapter<ReportResponse> =
        moshi.adapter(ReportResponse::class.java, emptySet(), "report")

    public override fun toString(): String = "GeneratedJsonAdapter(" + "ReportStatusResponse" +
            ")"

    public override fun fromJson(reader: JsonReader): ReportStatusResponse {
        var report: ReportResponse? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null report value throws unexpectedNull here; if the key never appears, the
                // constructor call below throws missingProperty instead, so no response is ever
                // built without a report.
                0 -> report = reportResponseAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("report", "report", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ReportStatusResponse(
            report = report ?: throw Util.missingProperty("report", "report", reader)
        )
    }

    public override fun toJson(writer: JsonWriter, value_: ReportStatusResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("report")
        reportResponseAdapter.toJson(writer, value_.report)
        writer.endObject()
    }
}
