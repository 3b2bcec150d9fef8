/*
 * Converts a Widget.Image to and from a JSON object with the keys "type" and "url", handing each
 * value to an adapter obtained from the Moshi instance. Reading accepts the two keys in any order,
 * skips any other key, and builds the object only after the closing brace. Writing emits both keys
 * in a fixed order.
 */
package com.yandex.bank.feature.banners.impl.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class Widget_ImageJsonAdapter(moshi: Moshi) : JsonAdapter<Widget.Image>() {
  /**
   * Order matters here: selectName returns 0 for "type" and 1 for "url", which the branches in
   * fromJson rely on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "url")

  private val typeAdapter: JsonAdapter<Widget.Image.Type> =
      moshi.adapter(Widget.Image.Type::class.java, emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "url")

  override fun toString(): String = "GeneratedJsonAdapter(Widget.Image)"

  public override fun fromJson(reader: JsonReader): Widget.Image {
    var type: Widget.Image.Type? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its variable null, so it is reported as a missing property,
    // distinct from an explicit JSON null caught above.
    return Widget.Image(
      type = type ?: throw Util.missingProperty("type", "type", reader),
      url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: Widget.Image?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    typeAdapter.toJson(writer, value.type)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.endObject()
  }
}
