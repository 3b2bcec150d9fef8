/*
 * Converts BalanceItem to and from JSON with keys colored_text and image. The image value goes
 * through an adapter resolved for the parameterized type Themes<String>, so its inner shape is
 * left to whatever adapter Moshi holds for Themes. Reading gathers fields in any key order,
 * ignores unknown keys and requires colored_text, while image may be absent or null. Writing emits
 * colored_text and then image, delegating each value to its field adapter.
 */
package com.yandex.bank.sdk.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.yandex.bank.core.common.data.network.dto.Themes
import java.util.Objects

internal class BalanceItemJsonAdapter(moshi: Moshi) : JsonAdapter<BalanceItem>() {

    private val options: JsonReader.Options = JsonReader.Options.of(
        "colored_text",
        "image"
    )

    private val coloredTextAdapter: JsonAdapter<ColoredText> = moshi.adapter(
        ColoredText::class.java, emptySet(), "coloredText"
    )

    /**
     * Types.newParameterizedType keeps the String type argument, which a lookup by
     * Themes::class.java alone would lose.
     */
    private val nullableThemesOfStringAdapter: JsonAdapter<Themes<String>?> =
        moshi.adapter(
            Types.newParameterizedType(Themes::class.java,
                String::class.java), emptySet(), "themedImage"
        )

    override fun fromJson(reader: JsonReader): BalanceItem {
        var coloredText: ColoredText? = null
        var themedImage: Themes<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // colored_text is required: a JSON null throws here, and a missing key throws
                // after the loop.
                0 -> coloredText = coloredTextAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "coloredText", "colored_text",
                        reader
                    )

                1 -> themedImage = nullableThemesOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Skipping the name and then the value keeps the reader positioned at the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BalanceItem(
            coloredText = coloredText
                ?: throw Util.missingProperty(
                    "coloredText",
                    "colored_text", reader
                ),
            themedImage = themedImage
        )
    }

    /**
     * A null item fails with a NullPointerException before any output is written.
     */
    override fun toJson(writer: JsonWriter, value: BalanceItem?): Unit =
        Objects.requireNonNull(
            value,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )!!.run {
            writer.beginObject()
            writer.name("colored_text")
            coloredTextAdapter.toJson(writer, coloredText)
            writer.name("image")
            nullableThemesOfStringAdapter.toJson(writer, themedImage)
            writer.endObject()
        }

    override fun toString(): String = buildString(61) {
        append("GeneratedJsonAdapter(").append("BalanceItem")
        append(')')
    }
}
