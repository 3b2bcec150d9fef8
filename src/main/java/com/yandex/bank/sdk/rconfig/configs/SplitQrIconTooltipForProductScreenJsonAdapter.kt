/*
 * Converts SplitQrIconTooltipForProductScreen to and from a JSON object whose only known key is
 * "tooltip_text", using Moshi's String adapter for the value. fromJson matches each key against
 * the options table, skips unknown keys with their values, and builds the object only after the
 * whole object has been read; toJson writes that single key back.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class SplitQrIconTooltipForProductScreenJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SplitQrIconTooltipForProductScreen>() {
  /**
   * selectName returns the index in this table, so 0 means "tooltip_text" and -1 means any other
   * key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tooltip_text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "tooltipText")

  public override fun fromJson(reader: JsonReader): SplitQrIconTooltipForProductScreen {
    var tooltipText: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once; if the key repeats, the last value wins.
        0 -> tooltipText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tooltipText",
            "tooltip_text", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reached only after endObject, so a missing "tooltip_text" is reported here rather than
    // inside the loop.
    return SplitQrIconTooltipForProductScreen(
        tooltipText = tooltipText ?: throw Util.missingProperty("tooltipText", "tooltip_text",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SplitQrIconTooltipForProductScreen?) {
    // Null is rejected rather than written as JSON null; callers that need null must use the
    // nullSafe() wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tooltip_text")
    stringAdapter.toJson(writer, value_.tooltipText)
    writer.endObject()
  }

  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("SplitQrIconTooltipForProductScreen").append(')') }
}
