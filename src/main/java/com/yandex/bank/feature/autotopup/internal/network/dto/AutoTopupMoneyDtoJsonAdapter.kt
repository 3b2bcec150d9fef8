/*
 * Converts AutoTopupMoneyDto to and from JSON with Moshi, using one adapter per field, each
 * obtained from the Moshi instance at construction. fromJson accepts keys in any order and
 * collects them into local nullable variables. It builds the DTO only after endObject. toJson
 * always writes all three names in a fixed order and hands null amount or hint values to the
 * nullable adapters.
 */
package com.yandex.bank.feature.autotopup.internal.network.dto

import com.squareup.moshi.internal.Util
import com.yandex.bank.core.common.data.network.dto.Money

@Suppress(
    "RedundantVisibilityModifier", "RedundantUnitReturnType", "LocalVariableName",
    "RedundantExplicitType", "LongLine", "FunctionName"
)
internal class AutoTopupMoneyDtoJsonAdapter(
    moshi: com.squareup.moshi.Moshi
) : com.squareup.moshi.JsonAdapter<AutoTopupMoneyDto>() {

    /**
     * Index order must match the when branches in fromJson, where 0 is amount, 1 is title and 2 is
     * hint. Reordering these names would assign values to the wrong fields.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of("amount", "title", "hint")


    private val nullableMoneyAdapter: com.squareup.moshi.JsonAdapter<Money?> =
        moshi.adapter(
            Money::class.java,
            emptySet(),
            "amount"
        )

    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(), "title"
    )


    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "hint"
        )


    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("AutoTopupMoneyDto").append(')')
    }


    override fun fromJson(reader: com.squareup.moshi.JsonReader): AutoTopupMoneyDto {
        var amount: Money? = null
        var title: String? = null
        var hint: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> amount = nullableMoneyAdapter.fromJson(reader)
                // An explicit JSON null for title fails right here, while a missing title key is
                // only caught when the DTO is built.
                1 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title", "title", reader
                )
                2 -> hint = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key gives -1, and both the name and its value are skipped, so
                    // extra fields do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, its variable is reassigned, so the last value wins. For example, two
        // title entries "A" then "B" give title "B".
        return AutoTopupMoneyDto(
            amount = amount,
            title = title ?: throw Util.missingProperty("title", "title", reader),
            hint = hint,
        )
    }


    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: AutoTopupMoneyDto?) {
        // A null DTO is rejected, so nullable values must go through nullSafe().
        if (value == null) throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("amount")
        nullableMoneyAdapter.toJson(writer, value.amount)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("hint")
        nullableStringAdapter.toJson(writer, value.hint)
        writer.endObject()
    }

}
