/*
 * Reads and writes TransfersDashboardBottomSheetConfig as a JSON object whose four keys are all
 * optional. fromJson stores each known key in a nullable local, skips unknown keys, and builds the
 * config after endObject, so an absent key and an explicit null both end up as null. toJson names
 * all four keys in a fixed order, and whether a null field shows up in the output depends on the
 * writer's serializeNulls setting. A single string adapter serves title, description and
 * button_text.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.yandex.bank.sdk.rconfig.model.ThemedImage

public class TransfersDashboardBottomSheetConfigJsonAdapter(moshi: Moshi) :
  JsonAdapter<TransfersDashboardBottomSheetConfig>() {
  /**
   * These positions must match the when indices 0 to 3 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("image", "title", "description",
      "button_text")

  private val nullableThemedImageAdapter: JsonAdapter<ThemedImage?> =
      moshi.adapter(ThemedImage::class.java, emptySet(), "image")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  public override fun fromJson(reader: JsonReader): TransfersDashboardBottomSheetConfig {
    var _reader = reader
    var image: ThemedImage? = null
    var title: String? = null
    var description: String? = null
    var buttonText: String? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      // No branch checks for null, so a JSON null just leaves its local null, and a repeated key
      // overwrites the earlier value.
      when (_reader.selectName(options)) {
        0 -> image = nullableThemedImageAdapter.fromJson(_reader)
        1 -> title = nullableStringAdapter.fromJson(_reader)
        2 -> description = nullableStringAdapter.fromJson(_reader)
        3 -> buttonText = nullableStringAdapter.fromJson(_reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          // Skipping the value keeps the reader aligned on the next name.
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return TransfersDashboardBottomSheetConfig(
        image = image,
        title = title,
        description = description,
        buttonText = buttonText
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TransfersDashboardBottomSheetConfig?):
      Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("image")
    nullableThemedImageAdapter.toJson(writer, value_.image)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("button_text")
    nullableStringAdapter.toJson(writer, value_.buttonText)
    writer.endObject()
  }

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("TransfersDashboardBottomSheetConfig").append(')') }
}
