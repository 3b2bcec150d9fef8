/*
 * Converts TransactionsResponse to and from JSON with Moshi, giving the divkit_data value to the
 * adapter Moshi supplies for SavingsAccountTransactionsDivDto. Reading loops over the object's
 * keys, keeps the last divkit_data seen and skips unknown keys. After endObject it requires that
 * divData was set. Writing emits one key and rejects a null response.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TransactionsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TransactionsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("divkit_data")

  private val savingsAccountTransactionsDivDtoAdapter: JsonAdapter<SavingsAccountTransactionsDivDto>
      = moshi.adapter(SavingsAccountTransactionsDivDto::class.java, emptySet(), "divData")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("TransactionsResponse").append(')') }

  public override fun fromJson(reader: JsonReader): TransactionsResponse {
    var divData: SavingsAccountTransactionsDivDto? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here fails at once with unexpectedNull. A missing key fails later with
        // missingProperty.
        0 -> divData = savingsAccountTransactionsDivDtoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("divData", "divkit_data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both skip calls are needed so that the reader moves past the whole unknown entry,
          // including nested values.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TransactionsResponse(
        divData = divData ?: throw Util.missingProperty("divData", "divkit_data", reader)
    )
  }

  /**
   * The value must be non-null. To allow a null response, the adapter has to be wrapped with
   * nullSafe.
   */
  public override fun toJson(writer: JsonWriter, value: TransactionsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("divkit_data")
    savingsAccountTransactionsDivDtoAdapter.toJson(writer, value.divData)
    writer.endObject()
  }
}
