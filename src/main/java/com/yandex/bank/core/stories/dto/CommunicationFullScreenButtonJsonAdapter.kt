/*
 * Reads and writes a CommunicationFullScreenButton as a JSON object with two required string
 * fields, text and action. fromJson matches each key against options and keeps the last value seen
 * for it, throwing if either field is null or absent. toJson writes both fields in a fixed order
 * and rejects a null button.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommunicationFullScreenButtonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CommunicationFullScreenButton>() {

    /**
     * The order of these names sets the indices in the when below: 0 is text, 1 is action.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("text", "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "text")

    override fun toString(): String = "GeneratedJsonAdapter(CommunicationFullScreenButton)"

    override fun fromJson(reader: JsonReader): CommunicationFullScreenButton {
        var text: String? = null
        var action: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for any key not in options, so extra keys are skipped, not
            // rejected.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    text = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("text", "text", reader)
                }
                1 -> {
                    action = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("action", "action", reader)
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and is reported as a missing property,
        // unlike an explicit JSON null, which fails above.
        return CommunicationFullScreenButton(
            text = text ?: throw Util.missingProperty("text", "text", reader),
            action = action ?: throw Util.missingProperty("action", "action", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CommunicationFullScreenButton?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.endObject()
    }
}
