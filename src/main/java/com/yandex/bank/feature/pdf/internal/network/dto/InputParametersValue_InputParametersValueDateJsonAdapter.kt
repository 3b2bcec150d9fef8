/*
 * Converts InputParametersValueDate to and from a JSON object with the keys name, type and value.
 * fromJson reads keys in any order into nullable locals, skips unknown keys, and builds the object
 * only after endObject. It throws if a key holds null or is absent. toJson writes the three keys
 * in a fixed order.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class InputParametersValue_InputParametersValueDateJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InputParametersValue.InputParametersValueDate>() {
  /**
   * The position of each key here is the index returned by selectName, so the when branches in
   * fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "value")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "name")
  private val inputParameterTypeAdapter: JsonAdapter<InputParameterType> =
      moshi.adapter(InputParameterType::class.java, emptySet(), "type")

  @Suppress("DEPRECATION")
  override fun fromJson(reader: JsonReader): InputParametersValue.InputParametersValueDate {
    var name: String? = null
    var type: InputParameterType? = null
    var value: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, for example "type" gives 1, or -1 for a key
      // not listed.
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once. A key that is only absent fails later, at
        // construction.
        0 -> name = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("name", "name", reader)
        1 -> type = inputParameterTypeAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        2 -> value = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("value__", "value", reader)
        -1 -> {  // Unknown name, skip it.
          // Both the name and its value are skipped so the reader stops at the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appears twice, the later value wins, because each branch overwrites its local.
    return InputParametersValue.InputParametersValueDate(
      name = name ?: throw Util.missingProperty("name", "name", reader),
      type = type ?: throw Util.missingProperty("type", "type", reader),
      value = value ?: throw Util.missingProperty("value__", "value", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: InputParametersValue.InputParametersValueDate?) {
    // A null is rejected here, so nullable fields must go through a nullSafe() wrapper.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("type")
    inputParameterTypeAdapter.toJson(writer, value.type)
    writer.name("value")
    stringAdapter.toJson(writer, value.value)
    writer.endObject()
  }

  override fun toString(): String = buildString(66) {
      append("GeneratedJsonAdapter(").append("InputParametersValue.InputParametersValueDate").append(')') }
}
