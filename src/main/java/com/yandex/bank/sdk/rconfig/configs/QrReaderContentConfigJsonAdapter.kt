/*
 * Converts JSON objects to QrReaderContentConfig and back, delegating the logo and info values to
 * adapters obtained from the given Moshi instance. Both fields are optional. A missing key, a null
 * value or an empty object all leave the matching property null, so reading fails only on
 * malformed input or errors from the nested adapters. Writing emits both keys in a fixed order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.yandex.bank.sdk.qr.api.QrReaderContentInfo
import com.yandex.bank.sdk.qr.api.QrReaderContentLogo

/**
 * ADAPTER FOR [QrReaderContentConfig]
**/
@Suppress("unused", "DEPRECATION", "UNCHECKED_CAST", "RedundantVisibilityModifier")
public class QrReaderContentConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<QrReaderContentConfig>() {
    /**
     * Key order here fixes the indexes used in fromJson: 0 is logo, 1 is info, and -1 is any key
     * not listed.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("logo", "info")

    private val nullableQrReaderContentLogoAdapter: JsonAdapter<QrReaderContentLogo?> =
        moshi.adapter(QrReaderContentLogo::class.java, emptySet(), "logo")

    private val nullableQrReaderContentInfoAdapter: JsonAdapter<QrReaderContentInfo?> =
        moshi.adapter(QrReaderContentInfo::class.java, emptySet(), "info")

    override fun fromJson(reader: JsonReader): QrReaderContentConfig {
        var logo: QrReaderContentLogo? = null
        var info: QrReaderContentInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is stored as is, with no unexpected-null check, so {"logo":null} and
                // {} both give a null logo.
                0 -> logo = nullableQrReaderContentLogoAdapter.fromJson(reader)
                1 -> info = nullableQrReaderContentInfoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QrReaderContentConfig(
            logo = logo,
            info = info
        )
    }

    override fun toJson(writer: JsonWriter, value: QrReaderContentConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both names are always written; a null property becomes JSON null only when the writer
        // serializes nulls, otherwise Moshi drops that key.
        writer.beginObject()
        writer.name("logo")
        nullableQrReaderContentLogoAdapter.toJson(writer, value.logo)
        writer.name("info")
        nullableQrReaderContentInfoAdapter.toJson(writer, value.info)
        writer.endObject()
    }

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("QrReaderContentConfig").append(')')
        }
}
