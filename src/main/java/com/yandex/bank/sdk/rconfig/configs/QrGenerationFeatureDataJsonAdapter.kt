/*
 * Converts JSON objects to QrGenerationFeatureData and back, mapping the keys is_enabled and
 * qr_generation_url to its two properties. Reading stores each recognised value in a nullable
 * local while scanning keys in any order. It builds the object only after the closing brace, once
 * both values have been seen. Writing emits both keys in a fixed order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ADAPTER FOR [QrGenerationFeatureData]
**/
@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class QrGenerationFeatureDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QrGenerationFeatureData>() {
    /**
     * selectName returns the position of a key in this list (0 for is_enabled, 1 for
     * qr_generation_url) or -1 for any other key, so the branches in fromJson must follow this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("is_enabled",
            "qr_generation_url")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isEnabled")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "qrGenerationUrl")

    override fun fromJson(reader: JsonReader): QrGenerationFeatureData {
        var isEnabled: Boolean? = null
        var qrGenerationUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null is rejected here rather than stored, so null gives an
                // unexpected-null error while an absent key gives a missing-property error below.
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("isEnabled", "is_enabled", reader)
                1 -> qrGenerationUrl = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("qrGenerationUrl", "qr_generation_url", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value read is the one kept; for example
        // {"is_enabled":true} alone fails on qr_generation_url.
        return QrGenerationFeatureData(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            qrGenerationUrl = qrGenerationUrl ?: throw Util.missingProperty("qrGenerationUrl",
                    "qr_generation_url", reader)
        )
    }

    /**
     * Null values are refused; a caller that needs to write null must wrap this adapter with
     * nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: QrGenerationFeatureData?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("qr_generation_url")
        stringAdapter.toJson(writer, value.qrGenerationUrl)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("QrGenerationFeatureData").append(')')
        }
}
