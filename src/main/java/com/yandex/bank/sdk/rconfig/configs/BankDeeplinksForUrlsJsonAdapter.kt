/*
 * Converts BankDeeplinksForUrls to and from a JSON object whose only known key, "items", is
 * required and non-null. The list is handled by a Moshi adapter for
 * List<BankDeeplinkTemplateForUrl>, taken from the Moshi instance once at construction. fromJson
 * collects the value while scanning names and builds the object only after endObject. toJson
 * writes just that one key.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BankDeeplinksForUrlsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BankDeeplinksForUrls>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val listOfBankDeeplinkTemplateForUrlAdapter:
      JsonAdapter<List<BankDeeplinkTemplateForUrl>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BankDeeplinkTemplateForUrl::class.java), emptySet(), "items")

  override fun fromJson(reader: JsonReader): BankDeeplinksForUrls {
    var items: List<BankDeeplinkTemplateForUrl>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the name's index in options, here 0 for "items", or -1 for any other
      // name. A repeated "items" key overwrites the earlier list.
      when (reader.selectName(options)) {
        0 -> items = listOfBankDeeplinkTemplateForUrlAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("items", "items", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If "items" never appeared, items is still null here and a missing-property error is thrown
    // instead of building the object.
    return BankDeeplinksForUrls(
        items = items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BankDeeplinksForUrls?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfBankDeeplinkTemplateForUrlAdapter.toJson(writer, value.items)
    writer.endObject()
  }

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("BankDeeplinksForUrls").append(')') }
}
