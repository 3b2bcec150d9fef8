/*
 * Converts TransactionsFeedFiltersRequest to and from JSON objects, mapping the keys filter and
 * agreement_id onto its two properties. Reading walks the object once and matches each key against
 * a fixed option list. It hands each value to a String adapter obtained from Moshi. Writing emits
 * filter and then agreement_id.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION")
class TransactionsFeedFiltersRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TransactionsFeedFiltersRequest>() {

    /**
     * The index order here drives the when in fromJson: 0 is filter and 1 is agreement_id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("filter", "agreement_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "filter")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "agreementId")

    override fun fromJson(reader: JsonReader): TransactionsFeedFiltersRequest {
        var filter: String? = null
        var agreementId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for filter fails at once rather than being stored.
                0 -> filter = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("filter", "filter", reader)
                1 -> agreementId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped along with their values, so extra fields are
                    // tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If no filter key appeared, reading fails here after the object is closed.
        return TransactionsFeedFiltersRequest(
            filter = filter ?: throw Util.missingProperty("filter", "filter", reader),
            agreementId = agreementId
        )
    }

    override fun toJson(writer: JsonWriter, value_: TransactionsFeedFiltersRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("filter")
        stringAdapter.toJson(writer, value_.filter)
        writer.name("agreement_id")
        nullableStringAdapter.toJson(writer, value_.agreementId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TransactionsFeedFiltersRequest)"
    }
}
