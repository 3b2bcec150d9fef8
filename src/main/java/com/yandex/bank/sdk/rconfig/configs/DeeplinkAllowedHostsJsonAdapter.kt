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
internal class DeeplinkAllowedHostsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeeplinkAllowedHosts>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hosts")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "hosts")

    override fun fromJson(reader: JsonReader): DeeplinkAllowedHosts? {
        var hosts: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> hosts = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hosts",
                        "hosts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DeeplinkAllowedHosts(
            hosts = hosts ?: throw Util.missingProperty("hosts", "hosts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeeplinkAllowedHosts?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hosts")
        listOfStringAdapter.toJson(writer, value_.hosts)
        writer.endObject()
    }

    override fun toString(): String = buildString(48) {
            append("GeneratedJsonAdapter(").append("DeeplinkAllowedHosts").append(')')
    }
}
