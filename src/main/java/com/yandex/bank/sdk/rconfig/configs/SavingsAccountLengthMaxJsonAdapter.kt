/*
 * Reads and writes SavingsAccountLengthMax as a JSON object with one integer field, length.
 * fromJson walks every name, matches length through the options table, skips any other name, and
 * throws if length is absent or null. toJson refuses a null value and writes the single field
 * through the same Int adapter.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SavingsAccountLengthMaxJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SavingsAccountLengthMax>() {
    /**
     * selectName returns index 0 from this table for the length key and -1 for any name not
     * listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("length")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(
        Int::class.javaPrimitiveType!!, emptySet(),
        "length",
    )

    public override fun fromJson(reader: JsonReader): SavingsAccountLengthMax {
        // Stays null until the key is read; if the key appears twice, the later value wins.
        var length: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    length = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("length", "length", reader)
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SavingsAccountLengthMax(
            length = length ?: throw Util.missingProperty("length", "length", reader),
        )
    }

    public override fun toJson(writer: JsonWriter, value: SavingsAccountLengthMax?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("length")
        intAdapter.toJson(writer, value.length)
        writer.endObject()
    }

    public override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("SavingsAccountLengthMax").append(')')
    }
}
