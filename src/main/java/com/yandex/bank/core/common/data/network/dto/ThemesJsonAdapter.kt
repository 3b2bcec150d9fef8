/*
 * Converts Themes to and from a JSON object with "light" and "dark" keys, handing each value to
 * one Moshi adapter built for the single type argument. Writing emits both keys in that order.
 * Reading accepts the keys in any order and skips unknown keys, but does not require either key to
 * be present.
 */
package com.yandex.bank.core.common.data.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Type

public class ThemesJsonAdapter<T>(
  moshi: Moshi,
  types: Array<out Type>,
) : JsonAdapter<Themes<T>>() {
  private val options: JsonReader.Options = JsonReader.Options.of("light", "dark")


  /**
   * This check runs before the next property's initializer, so a wrong type count fails here
   * instead of at types[0].
   */
  init {
      require (types.size == 1) {
        "TypeVariable mismatch: Expecting ${1} " +
                "type for generic type variables [T" +
                "], but received ${types.size}"
      }
  }
  private val nullableTAdapter: JsonAdapter<T?> = moshi.adapter<T?>(types[0], emptySet(),
      "light")

  public override fun toJson(writer: JsonWriter, value_: Themes<T>?) {
    if (value_ == null) {
      // Wrapping this adapter with nullSafe() lets a null Themes be written.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("light")
    nullableTAdapter.toJson(writer, value_.light)
    writer.name("dark")
    nullableTAdapter.toJson(writer, value_.dark)
    writer.endObject()
  }

  public override fun fromJson(reader: JsonReader): Themes<T>? {
    var light: T? = null
    var dark: T? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> light = nullableTAdapter.fromJson(reader)
        1 -> dark = nullableTAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The casts are unchecked, so an absent key leaves that field null.
    return Themes<T>(
        light = light as T,
        dark = dark as T
    )
  }

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("Themes").append(')')
  }
}
