/*
 * Converts BankCreditLimitDashboardConfig to and from a JSON object holding one required "url"
 * string. Reading skips any other keys, and writing emits only "url".
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BankCreditLimitDashboardConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BankCreditLimitDashboardConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet<Annotation>(), "url")

    /**
     * The argument is only the builder's starting capacity; the text grows past it when it is
     * longer.
     */
    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("BankCreditLimitDashboardConfig").append(')')
    }

    override fun fromJson(reader: JsonReader): BankCreditLimitDashboardConfig? {
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"url":null} throws through unexpectedNull instead of storing null, because the
                // data class field is a non-null String.
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With {"other":1}, the loop skips that key and url stays null, so missingProperty throws
        // here.
        return BankCreditLimitDashboardConfig(
                url = url ?: throw Util.missingProperty("url", "url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BankCreditLimitDashboardConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
