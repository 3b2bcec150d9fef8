/*
 * Converts SavingsAccountOpenRequest to and from a JSON object whose only known key, "tariff_id",
 * maps to tariffId. The string value itself is read and written by an adapter taken from the Moshi
 * instance given to the constructor.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class SavingsAccountOpenRequestJsonAdapter(moshi: Moshi) : JsonAdapter<SavingsAccountOpenRequest>() {
  /**
   * selectName matches keys against this table: it returns 0 for "tariff_id" and -1 for any other
   * key, which drives the branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tariff_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "tariffId")

  public override fun fromJson(reader: JsonReader): SavingsAccountOpenRequest {
    var tariffId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If "tariff_id" never appears, tariffId stays null, so an empty object {} still yields a
        // request with no tariff.
        0 -> tariffId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SavingsAccountOpenRequest(
        tariffId = tariffId
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SavingsAccountOpenRequest?) {
    // A null value is refused here instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tariff_id")
    nullableStringAdapter.toJson(writer, value_.tariffId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("SavingsAccountOpenRequest").append(')') }
}
