/*
 * Converts NfcShortcutConfig to and from a JSON object with Moshi, mapping snake_case keys to the
 * Kotlin properties. fromJson reads keys in any order into local nullable holders and then builds
 * the config. It fails if either boolean is absent or null, but lets the interval stay null.
 * toJson writes all three keys in a fixed order and emits an explicit null when the interval is
 * missing.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NfcShortcutConfigJsonAdapter(moshi: Moshi) : JsonAdapter<NfcShortcutConfig>() {
    /**
     * Key order sets the indices that selectName returns: is_enabled is 0, is_promo_enabled is 1
     * and the interval is 2. Reordering these strings without changing the when branches would
     * swap fields.
     */
    private val options = JsonReader.Options.of(
        "is_enabled",
        "is_promo_enabled",
        "shortcut_promo_interval_in_days",
    )
    /**
     * One primitive boolean adapter serves both flags, because they share the same type.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isEnabled")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "shortcutPromoIntervalInDays")

    override fun fromJson(reader: JsonReader): NfcShortcutConfig {
        var isEnabled: Boolean? = null
        var isPromoEnabled: Boolean? = null
        var shortcutPromoIntervalInDays: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a flag fails at once with unexpectedNull, so the error names the
                // key that held the null.
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isEnabled", "is_enabled", reader)
                1 -> isPromoEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("isPromoEnabled", "is_promo_enabled", reader)
                // The interval accepts null, so an explicit null and a missing key both give null
                // in the result.
                2 -> shortcutPromoIntervalInDays = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are dropped, name then value, so extra fields in the config
                    // JSON do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after the whole object is consumed. For example,
        // {"is_enabled":true} reads cleanly and then fails here with missingProperty for
        // is_promo_enabled.
        return NfcShortcutConfig(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            isPromoEnabled = isPromoEnabled ?: throw
                Util.missingProperty("isPromoEnabled", "is_promo_enabled", reader),
            shortcutPromoIntervalInDays = shortcutPromoIntervalInDays
        )
    }

    override fun toJson(writer: JsonWriter, value: NfcShortcutConfig?) {
        // A null config is refused; callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("is_promo_enabled")
        booleanAdapter.toJson(writer, value.isPromoEnabled)
        writer.name("shortcut_promo_interval_in_days")
        nullableIntAdapter.toJson(writer, value.shortcutPromoIntervalInDays)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NfcShortcutConfig)"
}
