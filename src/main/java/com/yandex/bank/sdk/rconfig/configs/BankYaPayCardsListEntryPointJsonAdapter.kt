package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.sdk.rconfig.model.ThemedImage

/**
 * ATTENTION: THIS FILE WAS GENERATED, PLEASE DO NOT EDIT IT MANUALLY!!
 */
@Suppress(
    "LocalVariableName",
    "ClassName",
    "RedundantSuppression",
    "SpellCheckingInspection",
    "SpellCheckingInspection"
)
internal class BankYaPayCardsListEntryPointJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BankYaPayCardsListEntryPoint>() {
    private val options: JsonReader.Options = JsonReader.Options.of("is_enabled",
        "entry_icon")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isEnabled")

    private val nullableThemedImageAdapter: JsonAdapter<ThemedImage?> =
        moshi.adapter(ThemedImage::class.java, emptySet(), "icon")

    override fun fromJson(reader: JsonReader): BankYaPayCardsListEntryPoint? {
        var isEnabled: Boolean? = null
        var icon: ThemedImage? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
                        "is_enabled", reader)
                1 -> icon = nullableThemedImageAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BankYaPayCardsListEntryPoint(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            icon = icon
        )
    }

    override fun toJson(writer: JsonWriter, value_: BankYaPayCardsListEntryPoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("entry_icon")
        nullableThemedImageAdapter.toJson(writer, value_.icon)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("BankYaPayCardsListEntryPoint").append(')')
    }
}
