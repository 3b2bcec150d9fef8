/*
 * Reads and writes DivKitSpoilerCustomPropsDto as JSON. The one known key, particle_color, is
 * matched by its index in options, and its value is handled by an adapter built for
 * Themes<String>.
 */
package com.yandex.bank.feature.divkit.internal.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.yandex.bank.core.common.data.network.dto.Themes

internal class DivKitSpoilerCustomPropsDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<DivKitSpoilerCustomPropsDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("particle_color")

  private val nullableThemesOfStringAdapter: JsonAdapter<Themes<String>?> =
      moshi.adapter(Types.newParameterizedType(Themes::class.java, String::class.java), emptySet(),
      "particleColor")

  public override fun toString(): String = "GeneratedJsonAdapter(${"DivKitSpoilerCustomPropsDto"})"

  public override fun fromJson(reader: JsonReader): DivKitSpoilerCustomPropsDto {
    // Stays null when the key is missing, so an empty object gives a DTO with a null
    // particleColor.
    var particleColor: Themes<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for particle_color and -1 for any other key, so an unknown key is
      // skipped instead of failing the read.
      when (reader.selectName(options)) {
        0 -> particleColor = nullableThemesOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DivKitSpoilerCustomPropsDto(
        particleColor = particleColor
    )
  }

  public override fun toJson(writer: JsonWriter, value_: DivKitSpoilerCustomPropsDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The key is always written, and a null particleColor is still passed on to the delegated
    // adapter.
    writer.name("particle_color")
    nullableThemesOfStringAdapter.toJson(writer, value_.particleColor)
    writer.endObject()
  }
}
