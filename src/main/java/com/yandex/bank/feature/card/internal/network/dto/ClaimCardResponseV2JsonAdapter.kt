/*
 * Reads and writes the claim-card response as JSON with Moshi, mapping the application_id key to
 * its single nullable field. Reading matches each name against a precomputed options table and
 * hands the value to a nullable string adapter, and writing emits that key with the same adapter.
 */
package com.yandex.bank.feature.card.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress(
    "DEPRECATION", "ArrayInDataClass", "EnumEntryName", "RedundantVisibilityModifier",
    "UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
)
internal class ClaimCardResponseV2JsonAdapter(moshi: Moshi) : JsonAdapter<ClaimCardResponseV2>() {
  private val options: JsonReader.Options = JsonReader.Options.of("application_id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "applicationId")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("ClaimCardResponseV2").append(')')
    }

  /**
   * A missing key and a JSON null both leave applicationId null. If the key repeats, the last
   * value wins.
   */
  override fun fromJson(reader: JsonReader): ClaimCardResponseV2 {
    var applicationId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> applicationId = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names and their values are skipped, so extra response fields do not fail
          // parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ClaimCardResponseV2(
        applicationId = applicationId
    )
  }

  override fun toJson(writer: JsonWriter, value: ClaimCardResponseV2?) {
    // A null top-level value is rejected, and the message points to nullSafe() as the way to allow
    // it.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("application_id")
    nullableStringAdapter.toJson(writer, value.applicationId)
    writer.endObject()
  }
}
