/*
 * Converts NfcSuccessPlusPointsConfig to and from a JSON object with Moshi. fromJson fills three
 * nullable locals in whatever order the keys arrive and skips unknown keys. After the object ends
 * it requires all three values. A null value or a missing key therefore fails with a
 * JsonDataException that names the JSON key. toJson writes the three keys in a fixed order and
 * refuses a null config.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NfcSuccessPlusPointsConfigJsonAdapter(moshi: Moshi) : JsonAdapter<NfcSuccessPlusPointsConfig>() {
    /**
     * selectName returns indices 0, 1 and 2 in this order, and they must match the when branches
     * below.
     */
    private val options = JsonReader.Options.of(
        "is_enabled",
        "is_enabled_only_for_plus_card",
        "deeplink",
    )
    /**
     * One boolean adapter serves both flag fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isEnabled")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "deeplink")

    override fun fromJson(reader: JsonReader): NfcSuccessPlusPointsConfig {
        var isEnabled: Boolean? = null
        var isEnabledOnlyForPlusCard: Boolean? = null
        var deeplink: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isEnabled", "is_enabled", reader)
                1 -> isEnabledOnlyForPlusCard = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isEnabledOnlyForPlusCard", "is_enabled_only_for_plus_card", reader)
                // The deeplink is non-nullable, so a JSON null is rejected here just as it is for
                // the flags.
                2 -> deeplink = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("deeplink", "deeplink", reader)
                -1 -> {
                    // An unrecognised key is skipped along with its whole value, including any
                    // nested object or array.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are detected only here. For example, {"is_enabled":true,"deeplink":"x"}
        // reads cleanly and then fails on is_enabled_only_for_plus_card.
        return NfcSuccessPlusPointsConfig(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            isEnabledOnlyForPlusCard = isEnabledOnlyForPlusCard ?: throw
                Util.missingProperty("isEnabledOnlyForPlusCard", "is_enabled_only_for_plus_card", reader),
            deeplink = deeplink ?: throw Util.missingProperty("deeplink", "deeplink", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NfcSuccessPlusPointsConfig?) {
        // Nothing is written for a null config; wrap the adapter in nullSafe() to allow that.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("is_enabled_only_for_plus_card")
        booleanAdapter.toJson(writer, value.isEnabledOnlyForPlusCard)
        writer.name("deeplink")
        stringAdapter.toJson(writer, value.deeplink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NfcSuccessPlusPointsConfig)"
}
