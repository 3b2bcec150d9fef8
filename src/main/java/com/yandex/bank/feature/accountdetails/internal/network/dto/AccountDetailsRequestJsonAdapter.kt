/*
 * Reads and writes AccountDetailsRequest as JSON with Moshi. fromJson walks one object, matches
 * each name against options and parses agreement_id through stringAdapter. toJson writes that same
 * single field, so both directions use the one JSON name.
 */
package com.yandex.bank.feature.accountdetails.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class AccountDetailsRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<AccountDetailsRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("agreement_id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "agreementId")

  public override fun fromJson(reader: JsonReader): AccountDetailsRequest {
    var agreementId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the index of the name in options, which can only be 0 here, or -1 for any
      // other name, so extra fields are skipped rather than rejected.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for agreement_id throws here instead of being stored.
          agreementId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("agreementId",
              "agreement_id", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without agreement_id fails with a missing-property error. A repeated key keeps the
    // last value read.
    return AccountDetailsRequest(
        agreementId = agreementId ?: throw Util.missingProperty("agreementId",
            "agreement_id", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AccountDetailsRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("agreement_id")
    stringAdapter.toJson(writer, value_.agreementId)
    writer.endObject()
  }

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("AccountDetailsRequest").append(')') 
  }
}
