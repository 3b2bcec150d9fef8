/*
 * Reads and writes BankQrScanAllowedUrlsForOpen as a JSON object whose single required key, urls,
 * holds an array of strings. Other keys are skipped, and the list adapter handles each element.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BankQrScanAllowedUrlsForOpenJsonAdapter(moshi: Moshi) : JsonAdapter<BankQrScanAllowedUrlsForOpen>() {
    /**
     * Only urls has an index (0); every other key gets -1.
     */
    private val options = JsonReader.Options.of("urls")

    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(),
        "urls"
    )

    /**
     * A repeated urls key replaces the earlier list rather than merging with it.
     */
    override fun fromJson(reader: JsonReader): BankQrScanAllowedUrlsForOpen {
        var urls: List<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // null is rejected here, while [] yields an empty list and passes.
                0 -> urls = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "urls",
                    "urls",
                    reader
                )
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {} parsing ends with urls still null, so missingProperty is thrown.
        return BankQrScanAllowedUrlsForOpen(
            urls = urls ?: throw Util.missingProperty("urls", "urls", reader)
        )
    }

    /**
     * Null input throws; wrap the adapter with nullSafe() to write JSON null.
     */
    override fun toJson(writer: JsonWriter, value: BankQrScanAllowedUrlsForOpen?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("urls")
        listOfStringAdapter.toJson(writer, value.urls)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BankQrScanAllowedUrlsForOpen)"
}
