/*
 * Converts CardClaimingStatusRequest to and from a JSON object with one field, application_id.
 * Reading walks the object's names, keeps the application_id string and skips every other field.
 * It builds the request only if a non-null value was found. Writing emits just that field, and
 * both directions hand the string to an adapter taken from Moshi at construction.
 */
package com.yandex.bank.feature.card.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CardClaimingStatusRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CardClaimingStatusRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("application_id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "applicationId")

    override fun fromJson(reader: JsonReader): CardClaimingStatusRequest {
        var applicationId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is application_id and -1 is any unknown name; a repeated key overwrites the
            // earlier value, and a JSON null throws at once.
            when (reader.selectName(options)) {
                0 -> applicationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("applicationId", "application_id", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // An object that never contained application_id fails here, after the whole object has
        // been read.
        return CardClaimingStatusRequest(
            applicationId = applicationId
                ?: throw Util.missingProperty("applicationId", "application_id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CardClaimingStatusRequest?) {
        // A null value is rejected rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("application_id")
        stringAdapter.toJson(writer, value.applicationId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CardClaimingStatusRequest)"
}
