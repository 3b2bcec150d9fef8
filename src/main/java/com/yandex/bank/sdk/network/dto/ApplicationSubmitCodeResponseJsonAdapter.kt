/*
 * Converts ApplicationSubmitCodeResponse to and from JSON with keys status, hint and support_url.
 * Reading stores each field in a local as its key arrives, in any order, skips unknown keys and
 * constructs the response after the object ends. Only status is required: a null or absent status
 * throws, while hint and support_url stay null when they are missing or null. Writing passes every
 * field, nulls included, to its adapter in a fixed key order.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

internal class ApplicationSubmitCodeResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<ApplicationSubmitCodeResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "status",
        "hint",
        "support_url"
    )

    private val statusAdapter: JsonAdapter<ApplicationSubmitCodeResponse.Status> =
        moshi.adapter(
            ApplicationSubmitCodeResponse.Status::class.java, emptySet(), "status"
        )

    /**
     * One nullable adapter serves both hint and support_url; it returns null for a JSON null
     * instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "hint"
    )

    override fun fromJson(reader: JsonReader): ApplicationSubmitCodeResponse {
        var status: ApplicationSubmitCodeResponse.Status? = null
        var hint: String? = null
        var supportUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null status is an error here, whereas a null hint or support_url is
                // accepted.
                0 -> status = statusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "status", "status",
                        reader
                    )

                1 -> hint = nullableStringAdapter.fromJson(reader)
                2 -> supportUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The optional fields need no fallback, because an absent key leaves them at their initial
        // null.
        return ApplicationSubmitCodeResponse(
            status = status
                ?: throw Util.missingProperty("status", "status", reader),
            hint = hint,
            supportUrl = supportUrl
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ApplicationSubmitCodeResponse?
    ): Unit = Objects.requireNonNull<ApplicationSubmitCodeResponse>(
        value,
        "value_ was null! Wrap in .nullSafe() to write nullable values."
    ).run {
        // Whether the null optionals appear in the output as explicit JSON nulls depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("status")
        statusAdapter.toJson(writer, status)
        writer.name("hint")
        nullableStringAdapter.toJson(writer, hint)
        writer.name("support_url")
        nullableStringAdapter.toJson(writer, supportUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(80) {
        append("GeneratedJsonAdapter(").append("ApplicationSubmitCodeResponse")
        append(')')
    }
}
