/*
 * Converts Me2MeDebitAutoPullResultDto to and from a JSON object whose only mapped key is
 * "description". fromJson reads keys one at a time against a prebuilt options table and skips any
 * key it does not know. It builds the DTO only after the closing brace. toJson writes the same
 * single key back.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Me2MeDebitAutoPullResultDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Me2MeDebitAutoPullResultDto>() {
    /**
     * selectName returns 0 for "description" and -1 for any other key, which drives the branches
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("description")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "description",
    )

    override fun fromJson(reader: JsonReader): Me2MeDebitAutoPullResultDto {
        var description: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // The name and its value are both consumed so the loop can move on to the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null throws unexpectedNull at once, so a null value gets a different
                // error from a missing key.
                0 -> description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "description",
                    "description",
                    reader,
                )
            }
        }
        reader.endObject()

        // If the key never appeared, description is still null and missingProperty is thrown. If
        // the key appeared twice, the last value is used.
        return Me2MeDebitAutoPullResultDto(
            description = description ?: throw Util.missingProperty(
                "description",
                "description",
                reader,
            ),
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(Me2MeDebitAutoPullResultDto)"

    override fun toJson(
        writer: JsonWriter,
        value: Me2MeDebitAutoPullResultDto?,
    ) {
        // Passing null throws, so a caller that needs null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()

        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }
}
