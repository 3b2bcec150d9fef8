/*
 * Reads and writes AdjustEventsMapping as a JSON object with the single key events_mapping. The
 * map itself is handled by an adapter taken from the supplied Moshi instance. Reading scans every
 * name and keeps only the events_mapping value, failing if that value is null or absent. Writing
 * emits just that one key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

internal class AdjustEventsMappingJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AdjustEventsMapping>() {
  /**
   * selectName returns index 0 for events_mapping and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("events_mapping")

  /**
   * The last argument names the property for error reporting.
   */
  private val mapOfStringAdjustEventTokenDataAdapter:
      JsonAdapter<Map<String, AdjustEventTokenData>> = moshi.adapter(
      Types.newParameterizedType(Map::class.java, String::class.java, AdjustEventTokenData::class.java),
      emptySet(),
      "eventsMapping")

  override fun toString(): String = "GeneratedJsonAdapter(AdjustEventsMapping)"

  override fun fromJson(reader: JsonReader): AdjustEventsMapping {
    var eventsMapping: Map<String, AdjustEventTokenData>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated events_mapping key overwrites the earlier value, and an explicit null throws.
        0 -> eventsMapping = mapOfStringAdjustEventTokenDataAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("eventsMapping", "events_mapping", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Throws when events_mapping never appeared, even if the object had other keys.
    return AdjustEventsMapping(
        eventsMapping = eventsMapping ?: throw Util.missingProperty("eventsMapping", "events_mapping", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AdjustEventsMapping?) {
    // Null input throws here instead of being written as JSON null.
    val mapping = Objects.requireNonNull<AdjustEventsMapping>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("events_mapping")
    mapOfStringAdjustEventTokenDataAdapter.toJson(writer, mapping.eventsMapping)
    writer.endObject()
  }
}
