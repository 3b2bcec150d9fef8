/*
 * Converts DeleteSubscriptionRequest to and from a JSON object with a single subscription_id
 * string. fromJson walks the object's keys, matches each against the options table and reads the
 * value through the shared string adapter. It builds the request only after endObject, once every
 * key has been consumed. toJson writes that one key back in the same shape.
 */
package com.yandex.bank.feature.qr.payments.internal.network.dto.delete

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteSubscriptionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DeleteSubscriptionRequest>() {

    /**
     * selectName returns index 0 of this table for subscription_id and -1 for any other key.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("subscription_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "subscriptionId"
    )

    override fun toString(): String = "GeneratedJsonAdapter(DeleteSubscriptionRequest)"

    override fun fromJson(reader: JsonReader): DeleteSubscriptionRequest {
        // Stays null until the key is read, so a missing key can be detected after the loop.
        var subscriptionId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the key repeats, each later value overwrites the earlier one, so the last
                // wins; an explicit JSON null throws at once instead.
                0 ->
                    subscriptionId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "subscriptionId",
                        "subscription_id",
                        reader
                    )

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // For input {} the loop never assigns, subscriptionId stays null and missingProperty is
        // thrown here.
        return DeleteSubscriptionRequest(
            subscriptionId = subscriptionId ?: throw Util.missingProperty(
                "subscriptionId",
                "subscription_id",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: DeleteSubscriptionRequest?) {
        // A null value throws instead of writing a JSON null; callers wrap the adapter with
        // nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subscription_id")
        stringAdapter.toJson(writer, value_.subscriptionId)
        writer.endObject()
    }
}
