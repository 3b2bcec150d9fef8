/*
 * Reads and writes TransfersC2bScannerWhiteList as a JSON object with two required keys,
 * is_enabled and urls. fromJson takes the keys in any order, holding each in a nullable local
 * until endObject, and only then builds the value, so a missing or null key throws instead of
 * getting a default. toJson writes both keys back in a fixed order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class TransfersC2bScannerWhiteListJsonAdapter(moshi: Moshi) :
  JsonAdapter<TransfersC2bScannerWhiteList>() {
  /**
   * The index order here sets the when branches in fromJson: is_enabled is 0 and urls is 1, while
   * any other name gives -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("is_enabled", "urls")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEnabled")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "urls")

  public override fun fromJson(reader: JsonReader): TransfersC2bScannerWhiteList {
    var _reader = reader
    var isEnabled: Boolean? = null
    var urls: List<String>? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)) {
        // An explicit JSON null throws right here, before the missing-property check; for example
        // {"is_enabled": null} fails on this line.
        0 -> isEnabled = booleanAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("isEnabled",
            "is_enabled", _reader)
        1 -> urls = listOfStringAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("urls",
            "urls", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          // The value has to be skipped along with the name, or the next selectName would read
          // that value as a key.
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // A null local at this point means the key never appeared, so {"urls": []} throws
    // missingProperty for isEnabled, while an empty list is accepted. If a key repeats, the last
    // value read wins.
    return TransfersC2bScannerWhiteList(
        isEnabled = isEnabled ?: throw Util.missingProperty("isEnabled", "is_enabled", _reader),
        urls = urls ?: throw Util.missingProperty("urls", "urls", _reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TransfersC2bScannerWhiteList?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("is_enabled")
    booleanAdapter.toJson(writer, value_.isEnabled)
    writer.name("urls")
    listOfStringAdapter.toJson(writer, value_.urls)
    writer.endObject()
  }

  public override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("TransfersC2bScannerWhiteList").append(')') }
}
