/*
 * Converts a transactions feed list response between JSON and TransactionsFeedListResponse through
 * Moshi. The single "divkit_data" field is handed to the TransactionsListDivkitDataDto adapter in
 * both directions. Reading walks the whole object and skips any other name along with its value,
 * while writing emits only that one field.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto.feed

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.feature.transactions.impl.data.network.dto.TransactionsListDivkitDataDto

internal class TransactionsFeedListResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<TransactionsFeedListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("divkit_data")

  private val transactionsListDivkitDataDtoAdapter: JsonAdapter<TransactionsListDivkitDataDto> =
      moshi.adapter(TransactionsListDivkitDataDto::class.java, emptySet(), "divkitData")

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("TransactionsFeedListResponse").append(')') }

  override fun fromJson(reader: JsonReader): TransactionsFeedListResponse {
    var divkitData: TransactionsListDivkitDataDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 when the name matches "divkit_data", the only entry in options, and -1
      // for any other name.
      when (reader.selectName(options)) {
        // A JSON null here fails at once, and a repeated divkit_data key overwrites the value read
        // earlier.
        0 -> divkitData = transactionsListDivkitDataDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("divkitData", "divkit_data", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The check for a missing divkit_data key runs only after endObject, so the whole object has
    // been consumed before missingProperty is thrown.
    return TransactionsFeedListResponse(
        divkitData = divkitData ?:
            throw Util.missingProperty("divkitData", "divkit_data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TransactionsFeedListResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("divkit_data")
    transactionsListDivkitDataDtoAdapter.toJson(writer, value.divkitData)
    writer.endObject()
  }
}
