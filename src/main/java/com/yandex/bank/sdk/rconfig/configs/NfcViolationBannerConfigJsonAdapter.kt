/*
 * Converts NfcViolationBannerConfig to and from JSON with Moshi. fromJson reads the two keys in
 * any order and skips any others. is_enabled must be present and non-null, while interval_in_days
 * may be missing or null and then stays null. toJson always writes both keys, so a null interval
 * comes out as an explicit JSON null.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NfcViolationBannerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<NfcViolationBannerConfig>() {
    /**
     * In the when below, is_enabled maps to index 0 and interval_in_days maps to index 1.
     */
    private val options = JsonReader.Options.of("is_enabled", "interval_in_days")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isEnabled")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "violationBannerIntervalInDays")

    override fun fromJson(reader: JsonReader): NfcViolationBannerConfig {
        var isEnabled: Boolean? = null
        var violationBannerIntervalInDays: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isEnabled", "is_enabled", reader)
                // There is no null check here, so a JSON null or an absent key leaves the interval
                // null.
                1 -> violationBannerIntervalInDays = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"interval_in_days":7} fails here with missingProperty for is_enabled,
        // while {"is_enabled":false} yields a null interval.
        return NfcViolationBannerConfig(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            violationBannerIntervalInDays = violationBannerIntervalInDays
        )
    }

    override fun toJson(writer: JsonWriter, value: NfcViolationBannerConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("interval_in_days")
        nullableIntAdapter.toJson(writer, value.violationBannerIntervalInDays)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NfcViolationBannerConfig)"
}
