/*
 * Converts ThemedImage to and from a JSON object with string fields "light" and "dark". Reading
 * walks the object once, matching names against a fixed option list, skipping unknown keys and
 * rejecting a JSON null for either field. After the object closes, it fails if either key never
 * appeared. Writing emits both fields in fixed order through one shared string adapter and refuses
 * a null value.
 */
package com.yandex.bank.sdk.rconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ThemedImageJsonAdapter(moshi: Moshi) : JsonAdapter<ThemedImage>() {
    /**
     * The position of each name here is what selectName returns, so 0 means "light" and 1 means
     * "dark"; reordering breaks the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("light", "dark")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "light"
    )

    override fun fromJson(reader: JsonReader): ThemedImage? {
        var light: String? = null
        var dark: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, so the last occurrence wins.
                0 -> light = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("light", "light", reader)
                1 -> dark = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("dark", "dark", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The presence checks run only after endObject, so a missing key is reported once the
        // whole object has been read.
        return ThemedImage(
            light = light ?: throw Util.missingProperty("light", "light", reader),
            dark = dark ?: throw Util.missingProperty("dark", "dark", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ThemedImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("light")
        stringAdapter.toJson(writer, value_.light)
        writer.name("dark")
        stringAdapter.toJson(writer, value_.dark)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ThemedImage)"
    }
}
