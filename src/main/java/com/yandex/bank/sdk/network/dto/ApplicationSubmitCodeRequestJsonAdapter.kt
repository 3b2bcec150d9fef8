/*
 * Converts ApplicationSubmitCodeRequest to and from a JSON object with keys application_id and
 * code. Reading walks the object once, matches each key against the options table, stores the
 * value in a local and builds the request only after the object closes, so key order does not
 * matter. Writing emits both keys in a fixed order through one shared string adapter. Both fields
 * are mandatory: a JSON null or an absent key aborts parsing with Moshi's data exception.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

internal class ApplicationSubmitCodeRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApplicationSubmitCodeRequest>() {

    /**
     * The index order here must match the when branches below: 0 is application_id and 1 is code.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "application_id",
        "code"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "applicationId"
    )

    override fun fromJson(reader: JsonReader): ApplicationSubmitCodeRequest {
        var applicationId: String? = null
        var code: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> applicationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "applicationId", "application_id",
                        reader
                    )

                1 -> code = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "code", "code",
                        reader
                    )

                -1 -> {
                    // selectName returns -1 without consuming an unknown key, so the name and the
                    // value are both skipped to keep the reader aligned, and unknown keys are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, its last value is kept; a key that never appears reaches
        // missingProperty here.
        return ApplicationSubmitCodeRequest(
            applicationId = applicationId
                ?: throw Util.missingProperty(
                    "applicationId",
                    "application_id", reader
                ),
            code = code
                ?: throw Util.missingProperty("code", "code", reader)
        )
    }

    /**
     * A null value is rejected with a NullPointerException before anything is written.
     */
    override fun toJson(
        writer: JsonWriter,
        value: ApplicationSubmitCodeRequest?
    ): Unit = Objects.requireNonNull<ApplicationSubmitCodeRequest>(
        value,
        "value_ was null! Wrap in .nullSafe() to write nullable values."
    ).run {
        writer.beginObject()
        writer.name("application_id")
        stringAdapter.toJson(writer, applicationId)
        writer.name("code")
        stringAdapter.toJson(writer, code)
        writer.endObject()
    }

    override fun toString(): String = buildString(78) {
        append("GeneratedJsonAdapter(").append("ApplicationSubmitCodeRequest")
        append(')')
    }
}
