/*
 * Converts RedirectAuthUrlLoadingConfig to and from JSON with Moshi's streaming reader and writer,
 * and hands the number itself to a Long adapter taken from the Moshi instance. Reading goes
 * through every key of one object, keeps the timeout value and skips all other keys. It fails if
 * the timeout key is absent or null. Writing emits an object with only that key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
internal class RedirectAuthUrlLoadingConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RedirectAuthUrlLoadingConfig>() {
    /**
     * selectName returns index 0 for the timeout key and -1 for any other name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("auth_url_loading_timeout_ms")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(
            Long::class.java,
            emptySet(),
            "authUrlLoadingTimeoutMs"
        )

    override fun fromJson(reader: JsonReader): RedirectAuthUrlLoadingConfig {
        // Stays null until the key is seen, so a missing key can be told apart from a real value
        // of 0.
        var authUrlLoadingTimeoutMs: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and an explicit JSON null throws
                // here instead of counting as missing.
                0 ->
                    authUrlLoadingTimeoutMs = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "authUrlLoadingTimeoutMs",
                        "auth_url_loading_timeout_ms", reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"other":1} leaves the variable null, so missingProperty is thrown instead
        // of building a config.
        return RedirectAuthUrlLoadingConfig(
            authUrlLoadingTimeoutMs = authUrlLoadingTimeoutMs ?: throw Util.missingProperty(
                "authUrlLoadingTimeoutMs", "auth_url_loading_timeout_ms", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: RedirectAuthUrlLoadingConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("auth_url_loading_timeout_ms")
        longAdapter.toJson(writer, value.authUrlLoadingTimeoutMs)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(RedirectAuthUrlLoadingConfig)"
}
