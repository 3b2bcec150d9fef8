/*
 * Converts an AuthorizationInfo to and from a JSON object holding one string field,
 * "authorization_track_id", and hands the string itself to Moshi's String adapter. Reading skips
 * unknown fields and throws if the track id is absent or null. Writing throws on a null value and
 * always emits exactly that one field.
 */
package com.yandex.bank.core.utils.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class SecondAuthorizationResponse_AuthorizationInfoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SecondAuthorizationResponse.AuthorizationInfo>() {
  /**
   * selectName returns 0 for this key and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("authorization_track_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "trackId")

  public override fun fromJson(reader: JsonReader): SecondAuthorizationResponse.AuthorizationInfo {
    var trackId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws at once; if the key repeats, the last value wins.
        0 -> trackId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trackId",
            "authorization_track_id", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves trackId null, which throws missingProperty here.
    return SecondAuthorizationResponse.AuthorizationInfo(
        trackId = trackId ?: throw Util.missingProperty("trackId", "authorization_track_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: SecondAuthorizationResponse.AuthorizationInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("authorization_track_id")
    stringAdapter.toJson(writer, value_.trackId)
    writer.endObject()
  }

  /**
   * 61 is only the builder's initial capacity.
   */
  public override fun toString(): String = buildString(61) {
      append("GeneratedJsonAdapter(").append("SecondAuthorizationResponse.AuthorizationInfo")
      append(')') }
}
