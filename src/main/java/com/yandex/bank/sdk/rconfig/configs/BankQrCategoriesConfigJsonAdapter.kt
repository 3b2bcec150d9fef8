/*
 * Reads and writes BankQrCategoriesConfig as a JSON object with is_enabled and categories. The
 * boolean goes through Moshi's primitive adapter, and the list goes through a List<CategoryRegex>
 * adapter that Moshi resolves for each element. Both keys are required, and unknown keys are
 * ignored.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BankQrCategoriesConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BankQrCategoriesConfig>() {
    private val options = JsonReader.Options.of("is_enabled", "categories")

    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType,
        emptySet(),
        "isEnabled"
    )

    /**
     * Types.newParameterizedType keeps the element type, so each list item is parsed as a
     * CategoryRegex object rather than a plain map.
     */
    private val listOfCategoryRegexAdapter = moshi.adapter<List<BankQrCategoriesConfig.CategoryRegex>>(
        Types.newParameterizedType(
            List::class.java,
            BankQrCategoriesConfig.CategoryRegex::class.java
        ),
        emptySet(),
        "categories"
    )

    override fun fromJson(reader: JsonReader): BankQrCategoriesConfig {
        // Nullable holders let the end of parsing tell an absent key from a present one; a boxed
        // Boolean is needed because false is a valid value.
        var isEnabled: Boolean? = null
        var categories: List<BankQrCategoriesConfig.CategoryRegex>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here with unexpectedNull.
                0 -> isEnabled = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isEnabled", "is_enabled", reader)
                // An empty array [] is accepted and yields an empty list; only null fails.
                1 -> categories = listOfCategoryRegexAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("categories", "categories", reader)
                -1 -> {
                    // Keys other than the two known ones are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws missingProperty naming both the Kotlin property and the JSON key;
        // for example, an absent is_enabled reports isEnabled.
        return BankQrCategoriesConfig(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            categories = categories ?: throw Util.missingProperty("categories", "categories", reader)
        )
    }

    /**
     * Passing null throws instead of writing JSON null, so callers that need null must wrap the
     * adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: BankQrCategoriesConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("categories")
        listOfCategoryRegexAdapter.toJson(writer, value.categories)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BankQrCategoriesConfig)"
}
