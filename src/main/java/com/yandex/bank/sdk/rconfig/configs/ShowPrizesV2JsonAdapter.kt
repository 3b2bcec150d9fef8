/*
 * Converts ShowPrizesV2 to and from JSON through Moshi, handing each field to a Boolean or String
 * adapter fetched once at construction. Reading matches keys against a prebuilt options table,
 * skips unknown keys, and fails if either field is null or absent. Writing emits both keys in a
 * fixed order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ShowPrizesV2JsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShowPrizesV2>() {
  /**
   * The index of each name here must match the when branches in fromJson: 0 is is_enabled and 1 is
   * widget_screen.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_enabled", "widget_screen")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "isEnabled")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "widgetScreen")

  override fun fromJson(reader: JsonReader): ShowPrizesV2 {
    reader.beginObject()
    var isEnabled: Boolean? = null
    var widgetScreen: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails at once rather than counting as missing, and a repeated
          // key overwrites the earlier value.
          isEnabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEnabled",
              "is_enabled", reader)
        }
        1 -> widgetScreen = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("widgetScreen",
            "widget_screen", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()}
      }
    }
    reader.endObject()
    // Both fields are checked only after the whole object is consumed, so {"is_enabled": true}
    // fails here naming widget_screen.
    return ShowPrizesV2(
        isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", reader),
        widgetScreen = widgetScreen ?: throw Util.missingProperty("widgetScreen", "widget_screen",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ShowPrizesV2?) {
    if (value == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("is_enabled")
    booleanAdapter.toJson(writer, value.isEnabled)
    writer.name("widget_screen")
    stringAdapter.toJson(writer, value.widgetScreen)
    writer.endObject()
  }

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(")
      append("ShowPrizesV2")
      append(')') }
}
