/*
 * Maps SavingsAccountOpeningStatusRequest to and from a JSON object with a single required string
 * key, "request_id". Reading fills a nullable local while scanning the keys. It then checks that
 * the field was present before constructing the request. Writing emits just that key.
 */
package com.yandex.bank.feature.savings.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SavingsAccountOpeningStatusRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<SavingsAccountOpeningStatusRequest>() {
  /**
   * Only index 0, "request_id", is recognised. Any other key comes back as -1 and is dropped
   * together with its value.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("request_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "requestId")

  public override fun fromJson(reader: JsonReader): SavingsAccountOpeningStatusRequest {
    var requestId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit null under "request_id" is rejected, because requestId is non-nullable.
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
    return SavingsAccountOpeningStatusRequest(
        requestId = requestId ?: throw Util.missingProperty("requestId", "request_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SavingsAccountOpeningStatusRequest?):
      Unit {
    // A null value is refused here, not written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("request_id")
    stringAdapter.toJson(writer, value_.requestId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("SavingsAccountOpeningStatusRequest").append(')') }
}
