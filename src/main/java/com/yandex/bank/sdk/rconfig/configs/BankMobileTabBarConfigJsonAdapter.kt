/*
 * Converts BankMobileTabBarConfig to and from a JSON object with a single required, non-null
 * "items" array. Each element goes through a Moshi List<TabBarItem> adapter obtained once from the
 * constructor's Moshi instance. fromJson skips unknown keys, keeps the last "items" value seen,
 * and builds the config only after endObject. toJson rejects a null config and writes only
 * "items".
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BankMobileTabBarConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BankMobileTabBarConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("items")

  private val listOfTabBarItemAdapter: JsonAdapter<List<BankMobileTabBarConfig.TabBarItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BankMobileTabBarConfig.TabBarItem::class.java), emptySet(), "items")

  override fun fromJson(reader: JsonReader): BankMobileTabBarConfig {
    var items: List<BankMobileTabBarConfig.TabBarItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Index 0 is "items" from options and -1 is any other name. A JSON null for "items" throws
      // rather than being stored.
      when (reader.selectName(options)) {
        0 -> items = listOfTabBarItemAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("items", "items", reader)

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A null items at this point means the key was absent, which raises a missing-property error.
    return BankMobileTabBarConfig(
        items = items ?: throw Util.missingProperty("items", "items", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BankMobileTabBarConfig?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    listOfTabBarItemAdapter.toJson(writer, value.items)
    writer.endObject()
  }

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("BankMobileTabBarConfig").append(')') }
}
