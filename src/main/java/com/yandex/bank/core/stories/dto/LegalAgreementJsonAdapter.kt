/*
 * Reads and writes LegalAgreement as a JSON object with the single key "html", and passes the
 * value through Moshi's String adapter. Unknown keys are skipped. A null or absent "html" fails
 * with JsonDataException.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LegalAgreementJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LegalAgreement>() {

    private val options: JsonReader.Options = JsonReader.Options.of("html")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "html")

    override fun fromJson(reader: JsonReader): LegalAgreement {
        var html: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is "html". An explicit JSON null fails here instead of being stored.
                0 -> html = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("html", "html", reader)
                -1 -> {
                    // Index -1 is an unrecognised key, so both its name and its value are skipped
                    // to keep the reader on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the "html" key is repeated, the last value is kept.
        return LegalAgreement(html ?: throw Util.missingProperty("html", "html", reader))
    }

    override fun toJson(writer: JsonWriter, value: LegalAgreement?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("html")
        stringAdapter.toJson(writer, value.html)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(LegalAgreement)"
    }
}
