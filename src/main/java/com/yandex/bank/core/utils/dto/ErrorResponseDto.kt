/*
 * Reads a server error body into ErrorResponseDto and writes it back, by hand with Moshi, keeping
 * only the message field.
 */
package com.yandex.bank.core.utils.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** The body of a server's error answer. */
data class ErrorResponseDto(val message: String?)

/** Reads [ErrorResponseDto] from {"message": ...}, skipping the other fields. */
class ErrorResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponseDto>() {

    /**
     * nullSafe makes a JSON null read as a null message instead of failing.
     */
    private val stringAdapter = moshi.adapter(String::class.java).nullSafe()

    override fun fromJson(reader: JsonReader): ErrorResponseDto {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Skipping other values keeps the reader on the next name; a repeated message keeps
            // the last one.
            if (reader.nextName() == "message") message = stringAdapter.fromJson(reader) else reader.skipValue()
        }
        reader.endObject()
        return ErrorResponseDto(message)
    }

    override fun toJson(writer: JsonWriter, value: ErrorResponseDto?) {
        writer.beginObject().name("message")
        stringAdapter.toJson(writer, value?.message)
        writer.endObject()
    }
}
