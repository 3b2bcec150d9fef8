/*
 * Reads and writes SavingsAccountOpenResponse as a JSON object with one required string key,
 * "request_id". fromJson walks every key, keeps the "request_id" value and skips the rest. It
 * builds the response only if that value was found. toJson writes the same single key back.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SavingsAccountOpenResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<SavingsAccountOpenResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("request_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestId")

  public override fun fromJson(reader: JsonReader): SavingsAccountOpenResponse {
    var requestId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null under "request_id" fails here at once. This is reported separately from
            // a key that is absent, which fails only after the loop.
            requestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestId",
                "request_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SavingsAccountOpenResponse(
        requestId = requestId ?: throw Util.missingProperty("requestId", "request_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SavingsAccountOpenResponse?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    stringAdapter.toJson(writer, value_.requestId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("SavingsAccountOpenResponse").append(')') }
}
