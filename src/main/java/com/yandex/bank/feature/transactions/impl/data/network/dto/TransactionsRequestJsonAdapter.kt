/*
 * Reads and writes TransactionsRequest as JSON through Moshi, passing each field to a per-type
 * adapter taken from the Moshi instance. fromJson matches key names against the options table and
 * collects values into nullable locals. It builds the object only after the whole JSON object is
 * consumed, so a missing required field fails with that field's JSON name.
 */
package com.yandex.bank.feature.transactions.impl.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TransactionsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TransactionsRequest>() {
  /**
   * selectName returns an index into this table: 0 for agreement_id, 1 for limit, 2 for cursor,
   * and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("agreement_id", "limit", "cursor")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "agreementId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "limit")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "cursor")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("TransactionsRequest").append(')') }

  public override fun fromJson(reader: JsonReader): TransactionsRequest {
    var agreementId: String? = null
    var limit: Int? = null
    var cursor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for agreement_id or limit throws here with unexpectedNull. An
        // absent key is caught only after endObject, by missingProperty.
        0 -> agreementId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreementId",
            "agreement_id", reader)
        1 -> limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit",
            reader)
        // cursor uses the nullable adapter, so a JSON null simply leaves it null.
        2 -> cursor = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The key and its value are both skipped, so even a nested value under an unknown key is
          // consumed whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Duplicate keys are not rejected, because the loop overwrites the locals; the last value read
    // wins.
    return TransactionsRequest(
        agreementId = agreementId ?: throw Util.missingProperty("agreementId", "agreement_id",
            reader),
        limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
        cursor = cursor
    )
  }

  public override fun toJson(writer: JsonWriter, value: TransactionsRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agreement_id")
    stringAdapter.toJson(writer, value.agreementId)
    writer.name("limit")
    intAdapter.toJson(writer, value.limit)
    writer.name("cursor")
    nullableStringAdapter.toJson(writer, value.cursor)
    writer.endObject()
  }
}
