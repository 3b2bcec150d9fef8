/*
 * Converts a CategoryRegex to and from a JSON object holding two required string keys, regex and
 * category. The pattern is kept as raw text; nothing here compiles or checks it as a regular
 * expression.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.sdk.rconfig.configs.BankQrCategoriesConfig.CategoryRegex

class BankQrCategoriesConfig_CategoryRegexJsonAdapter(moshi: Moshi) : JsonAdapter<BankQrCategoriesConfig.CategoryRegex>() {
    /**
     * Index 0 maps to regex and 1 to category; selectName returns -1 for any other key.
     */
    private val options = JsonReader.Options.of("regex", "category")

    /**
     * One String adapter serves both fields; the "regex" label passed to moshi.adapter does not
     * restrict it to that key.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "regex"
    )

    /**
     * Duplicate keys are not rejected: a later regex or category value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): CategoryRegex {
        var regex: String? = null
        var category: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty string "" is accepted; only a JSON null fails here.
                0 -> regex = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "regex",
                    "regex",
                    reader
                )
                1 -> category = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "category",
                        "category",
                        reader
                    )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both values must have been read. If either is absent, missingProperty is thrown after
        // the whole object has been consumed.
        return CategoryRegex(
            regex = regex ?: throw Util.missingProperty("regex", "regex", reader),
            category = category ?: throw Util.missingProperty(
                "category",
                "category",
                reader
            )
        )
    }

    /**
     * Writes regex before category, whatever order they arrived in.
     */
    override fun toJson(writer: JsonWriter, value: CategoryRegex?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("regex")
        stringAdapter.toJson(writer, value.regex)
        writer.name("category")
        stringAdapter.toJson(writer, value.category)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BankQrCategoriesConfig.CategoryRegex)"
}
