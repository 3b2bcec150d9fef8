/*
 * Reads and writes PulseConfig as a JSON object with the keys enable_sdk_pulse and
 * enable_host_pulse, using one Moshi Boolean adapter for both fields. fromJson collects the two
 * values into nullable locals and builds the config only after the whole object has been read.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PulseConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PulseConfig>() {
  /**
   * The position of each name here must match the branches in fromJson: 0 is enable_sdk_pulse and
   * 1 is enable_host_pulse.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("enable_sdk_pulse", "enable_host_pulse")

  private val booleanAdapter: JsonAdapter<Boolean> =
    moshi.adapter(Boolean::class.java, emptySet(), "enableSdkPulse")

  override fun fromJson(reader: JsonReader): PulseConfig {
    var enableSdkPulse: Boolean? = null
    var enableHostPulse: Boolean? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // Any other key gives -1 and is skipped along with its value. If a key appears twice, the
      // later value wins.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull instead of being treated as absent.
        0 ->
          enableSdkPulse = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "enableSdkPulse",
            "enable_sdk_pulse",
            reader
          )

        1 ->
          enableHostPulse = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "enableHostPulse",
            "enable_host_pulse",
            reader
          )

        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null and throws missingProperty. For example,
    // {"enable_sdk_pulse":true} fails on enableHostPulse.
    return PulseConfig(
      enableSdkPulse = enableSdkPulse ?: throw Util.missingProperty(
        "enableSdkPulse",
        "enable_sdk_pulse",
        reader
      ),
      enableHostPulse = enableHostPulse ?: throw Util.missingProperty(
        "enableHostPulse",
        "enable_host_pulse",
        reader
      )
    )
  }

  override fun toJson(writer: JsonWriter, value: PulseConfig?) {
    // Passing null throws, so writing a nullable value requires wrapping this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("enable_sdk_pulse")
    booleanAdapter.toJson(writer, value.enableSdkPulse)
    writer.name("enable_host_pulse")
    booleanAdapter.toJson(writer, value.enableHostPulse)
    writer.endObject()
  }

  override fun toString(): String =
    "GeneratedJsonAdapter(PulseConfig)"
}
