package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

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
internal class BankWebViewAuthHeaderDeletionConfigSchemaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BankWebViewAuthHeaderDeletionConfigSchema>() {
    private val options: JsonReader.Options = JsonReader.Options.of("is_enabled",
        "auth_query_enabled_domains")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "isEnabled")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "authQueryEnabledDomains")

    override fun fromJson(reader: JsonReader): BankWebViewAuthHeaderDeletionConfigSchema? {
        var isEnabled: Boolean? = null
        var authQueryEnabledDomains: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
                        "is_enabled", reader)
                1 -> authQueryEnabledDomains = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BankWebViewAuthHeaderDeletionConfigSchema(
            isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
            authQueryEnabledDomains = authQueryEnabledDomains
        )
    }

    override fun toJson(writer: JsonWriter, value_: BankWebViewAuthHeaderDeletionConfigSchema?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value_.isEnabled)
        writer.name("auth_query_enabled_domains")
        nullableListOfStringAdapter.toJson(writer, value_.authQueryEnabledDomains)
        writer.endObject()
    }

    override fun toString(): String = buildString(63) {
            append("GeneratedJsonAdapter(").append("BankWebViewAuthHeaderDeletionConfigSchema").append(')')
    }
}
