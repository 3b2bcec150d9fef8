/*
 * Converts DivKitTransactionsLimitFeature to and from a JSON object with three integer fields,
 * using Moshi. fromJson reads the object's names once, matches each against a fixed options table
 * and keeps its value in a local. After the object closes, it builds the feature and requires all
 * three values. toJson writes the same three names in a fixed order. One shared Int adapter
 * handles every field.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DivKitTransactionsLimitFeatureJsonAdapter (
   moshi: Moshi
) : JsonAdapter<DivKitTransactionsLimitFeature>() {
   /**
    * The order of names fixes the indices that selectName returns: 0 is next, 1 is first, 2 is
    * pending. Reordering this list without changing the when branches would put values into the
    * wrong fields.
    */
   private val options: JsonReader.Options = JsonReader.Options.of("limit_next_transactions",
       "limit_first_transactions", "limit_pending_transactions")

   /**
    * This one Int adapter reads and writes all three limits, not only nextTransactionsLimit.
    */
   private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
       "nextTransactionsLimit")

   public override fun fromJson(reader: JsonReader): DivKitTransactionsLimitFeature {
      // Each local stays null until its field is read, so a null after the loop means that field
      // never appeared.
      var nextTransactionsLimit: Int? = null
      var firstTransactionsLimit: Int? = null
      var pendingTransactionsLimit: Int? = null
      reader.beginObject()
      while (reader.hasNext()) {
         // selectName returns the index of a known name, or -1 for any other name. If a name
         // repeats, the later value overwrites the earlier one.
         when (reader.selectName(this.options)) {
            0 -> {
               nextTransactionsLimit = this.intAdapter.fromJson(reader)
               // An explicit JSON null is rejected here, as unexpectedNull. An absent field is
               // caught separately after the loop, as missingProperty.
               if (nextTransactionsLimit == null) {
                  throw Util.unexpectedNull("nextTransactionsLimit",
                      "limit_next_transactions", reader)
               }
            }
            1 -> {
               firstTransactionsLimit = this.intAdapter.fromJson(reader)
               if (firstTransactionsLimit == null) {
                  throw Util.unexpectedNull("firstTransactionsLimit",
                      "limit_first_transactions", reader)
               }
            }
            2 -> {
               pendingTransactionsLimit = this.intAdapter.fromJson(reader)
               if (pendingTransactionsLimit == null) {
                  throw Util.unexpectedNull("pendingTransactionsLimit",
                      "limit_pending_transactions", reader)
               }
            }
            -1 -> {
               // Unknown name, skip it.
               reader.skipName()
               // For example, "limit_extra": 5 is dropped with its value, so extra config keys
               // don't make parsing fail.
               reader.skipValue()
            }
         }
      }
      reader.endObject()
      // Each missing field throws. For example, an object with only limit_next_transactions fails
      // on firstTransactionsLimit.
      return DivKitTransactionsLimitFeature(
         nextTransactionsLimit ?: throw Util.missingProperty("nextTransactionsLimit",
             "limit_next_transactions", reader),
         firstTransactionsLimit ?: throw Util.missingProperty("firstTransactionsLimit",
             "limit_first_transactions", reader),
         pendingTransactionsLimit ?: throw Util.missingProperty("pendingTransactionsLimit",
             "limit_pending_transactions", reader)
      )
   }

   /**
    * Always writes all three fields in the same order as options. A null value throws instead of
    * producing JSON null.
    */
   public override fun toJson(writer: JsonWriter, value_: DivKitTransactionsLimitFeature?) {
      if (value_ == null) {
         throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("limit_next_transactions")
      this.intAdapter.toJson(writer, value_.nextTransactionsLimit)
      writer.name("limit_first_transactions")
      this.intAdapter.toJson(writer, value_.firstTransactionsLimit)
      writer.name("limit_pending_transactions")
      this.intAdapter.toJson(writer, value_.pendingTransactionsLimit)
      writer.endObject()
   }

   public override fun toString(): String = "GeneratedJsonAdapter(DivKitTransactionsLimitFeature)"
}
