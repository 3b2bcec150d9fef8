/*
 * Converts NfcOldUserPromoConfig to and from a JSON object with Moshi, using one nullable String
 * adapter for both fields. fromJson walks the object's keys into two locals and then builds the
 * config. toJson writes both keys in a fixed order. Neither field is required.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class NfcOldUserPromoConfigJsonAdapter constructor(
    moshi: Moshi
) : JsonAdapter<NfcOldUserPromoConfig>() {
    /**
     * Order matters: selectName returns 0 for the title key and 1 for the subtitle key, and the
     * when branches in fromJson rely on that.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("plus_points_promo_item_title",
            "plus_points_promo_item_subtitle")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "plusPromoItemTitle")

    override fun toString(): String = "GeneratedJsonAdapter(NfcOldUserPromoConfig)"

    override
            fun fromJson(reader: JsonReader): NfcOldUserPromoConfig {
        var plusPromoItemTitle: String? = null
        var plusPromoItemSubtitle: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A missing key or an explicit JSON null both leave the field null; if a key
                // repeats, the last value read wins.
                0 -> plusPromoItemTitle = this.nullableStringAdapter.fromJson(reader)
                1 -> plusPromoItemSubtitle = this.nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the value unread, so skipValue consumes it,
                    // including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NfcOldUserPromoConfig(
            plusPromoItemTitle = plusPromoItemTitle,
            plusPromoItemSubtitle = plusPromoItemSubtitle
        )
    }

    override fun toJson(writer: JsonWriter, value: NfcOldUserPromoConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("plus_points_promo_item_title")
        this.nullableStringAdapter.toJson(writer, value.plusPromoItemTitle)
        writer.name("plus_points_promo_item_subtitle")
        this.nullableStringAdapter.toJson(writer, value.plusPromoItemSubtitle)
        writer.endObject()
    }
}
