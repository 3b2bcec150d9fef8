/*
 * Converts HapticFeedbackFlag to and from a JSON object with two boolean fields, using Moshi.
 * fromJson goes through the object's names once, keeps each matched value in a nullable local and
 * skips unknown names. After endObject it builds the flag, and either field being absent makes it
 * throw. toJson writes both names in the same fixed order. One Boolean adapter serves both fields.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HapticFeedbackFlagJsonAdapter(
  moshi: Moshi
) : JsonAdapter<HapticFeedbackFlag>() {
  /**
   * Index 0 maps to isSettingEnabled and index 1 to isNativeHapticEnabled. Keep this order in step
   * with the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_setting_enabled",
      "is_native_haptic")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isSettingEnabled")

  public override fun fromJson(reader: JsonReader): HapticFeedbackFlag {
    // Null means not seen yet; both must be set by the end of the loop.
    var isSettingEnabled: Boolean? = null
    var isNativeHapticEnabled: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // For example, {"is_setting_enabled": true, "theme": 1} sets index 0 and skips "theme"
      // through the -1 branch.
      when (reader.selectName(this.options)) {
        0 -> {
          isSettingEnabled = this.booleanAdapter.fromJson(reader)
          // A literal JSON null is refused here rather than being treated as false.
          if (isSettingEnabled == null) {
            throw Util.unexpectedNull("isSettingEnabled", "is_setting_enabled", reader)
          }
        }
        1 -> {
          isNativeHapticEnabled = this.booleanAdapter.fromJson(reader)
          if (isNativeHapticEnabled == null) {
            throw Util.unexpectedNull("isNativeHapticEnabled", "is_native_haptic", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws and is never defaulted. For example, {"is_native_haptic": true} alone
    // fails on isSettingEnabled.
    return HapticFeedbackFlag(
        isSettingEnabled ?: throw Util.missingProperty("isSettingEnabled", "is_setting_enabled",
            reader),
        isNativeHapticEnabled ?: throw Util.missingProperty("isNativeHapticEnabled",
            "is_native_haptic", reader)
    )
  }

  /**
   * Writes both booleans in options order. A null flag throws instead of producing JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: HapticFeedbackFlag?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_setting_enabled")
    this.booleanAdapter.toJson(writer, value_.isSettingEnabled)
    writer.name("is_native_haptic")
    this.booleanAdapter.toJson(writer, value_.isNativeHapticEnabled)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(HapticFeedbackFlag)"
}
