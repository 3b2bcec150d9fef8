/*
 * Moshi adapter that converts between JSON objects and UnbindAccountSnackbarDto. It requires a
 * non-null "title" and lets "subtitle" be null or absent. fromJson matches each key against the
 * options table by index, hands the value to a String adapter and skips unknown keys. toJson
 * always writes both fields in a fixed order.
 */
package com.yandex.bank.feature.main.internal.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class UnbindAccountSnackbarDtoJsonAdapter(moshi: Moshi) : JsonAdapter<UnbindAccountSnackbarDto>() {
  /**
   * The position of each name here is what selectName returns: 0 for "title" and 1 for "subtitle".
   * Reordering these names breaks the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "subtitle")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "subtitle")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("UnbindAccountSnackbarDto").append(')') }

  public override fun fromJson(reader: JsonReader): UnbindAccountSnackbarDto {
    var title: String? = null
    var subtitle: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for title fails here, while a missing title key fails later, when
        // the DTO is built.
        0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        1 -> subtitle = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"title":"A","x":1} the unknown key is skipped and the result has title "A" with
    // subtitle null.
    return UnbindAccountSnackbarDto(
        title = title ?: throw Util.missingProperty("title", "title", reader),
        subtitle = subtitle
    )
  }

  public override fun toJson(writer: JsonWriter, value: UnbindAccountSnackbarDto?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value.title)
    writer.name("subtitle")
    nullableStringAdapter.toJson(writer, value.subtitle)
    writer.endObject()
  }
}
