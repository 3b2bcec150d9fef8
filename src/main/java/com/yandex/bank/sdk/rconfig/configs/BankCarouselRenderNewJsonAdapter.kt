/*
 * Converts BankCarouselRenderNew to and from a JSON object with two required boolean keys. One
 * primitive boolean adapter, built in the constructor, serves both fields. fromJson maps each
 * known name to a nullable local, skips unknown keys, and builds the object only after the whole
 * JSON object has been read. toJson writes both keys in a fixed order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BankCarouselRenderNewJsonAdapter(moshi: Moshi) : JsonAdapter<BankCarouselRenderNew>() {
    /**
     * Order matters: selectName returns 0 for the toolbar key and 1 for the settings key, matching
     * the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_new_toolbar_render_enabled",
            "is_new_settings_render_enabled")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.javaPrimitiveType!!, emptySet<Annotation>(), "isNewToolbarRenderEnabled")

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("BankCarouselRenderNew").append(')')
    }

    override fun fromJson(reader: JsonReader): BankCarouselRenderNew? {
        // The nullable locals tell a key that never appeared apart from an explicit false. A key
        // given twice keeps its last value.
        var isNewToolbarRenderEnabled: Boolean? = null
        var isNewSettingsRenderEnabled: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isNewToolbarRenderEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNewToolbarRenderEnabled", "is_new_toolbar_render_enabled", reader)
                1 -> isNewSettingsRenderEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNewSettingsRenderEnabled", "is_new_settings_render_enabled", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"is_new_toolbar_render_enabled":true} the settings local is still null, so
        // missingProperty throws and no object is returned.
        return BankCarouselRenderNew(
                isNewToolbarRenderEnabled = isNewToolbarRenderEnabled ?: throw Util.missingProperty("isNewToolbarRenderEnabled", "is_new_toolbar_render_enabled", reader),
                isNewSettingsRenderEnabled = isNewSettingsRenderEnabled ?: throw Util.missingProperty("isNewSettingsRenderEnabled", "is_new_settings_render_enabled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BankCarouselRenderNew?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_new_toolbar_render_enabled")
        booleanAdapter.toJson(writer, value_.isNewToolbarRenderEnabled)
        writer.name("is_new_settings_render_enabled")
        booleanAdapter.toJson(writer, value_.isNewSettingsRenderEnabled)
        writer.endObject()
    }
}
