/*
 * Converts BalanceRequest to and from a single-key JSON object. Reading loops over the object,
 * keeps agreement_id and skips every other key. It then requires that the key was seen with a
 * non-null string. Writing produces an object containing agreement_id alone.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

internal class BalanceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BalanceRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "agreement_id"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "agreementId"
    )

    override fun fromJson(reader: JsonReader): BalanceRequest {
        var agreementId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null throws at once; if the key appears twice, the last value wins.
                0 -> agreementId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "agreementId", "agreement_id",
                        reader
                    )

                -1 -> {
                    // Both calls are needed because selectName leaves an unmatched name unread.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For an empty object the loop never runs, agreementId stays null and missingProperty is
        // thrown.
        return BalanceRequest(
            agreementId = agreementId
                ?: throw Util.missingProperty("agreementId", "agreement_id", reader)
        )
    }

    /**
     * A null request is rejected up front rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: BalanceRequest?): Unit =
        Objects.requireNonNull(
            value,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )!!.run {
            writer.beginObject()
            writer.name("agreement_id")
            stringAdapter.toJson(writer, agreementId)
            writer.endObject()
        }

    override fun toString(): String = buildString(57) {
        append("GeneratedJsonAdapter(").append("BalanceRequest")
        append(')')
    }
}
