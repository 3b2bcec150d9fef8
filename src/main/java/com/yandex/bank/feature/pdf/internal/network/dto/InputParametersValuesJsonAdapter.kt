/*
 * Converts InputParametersValues to and from a JSON object with one required "values" array, and
 * hands each element to the adapter that Moshi resolves for InputParametersValue. Any other keys
 * are skipped on read.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class InputParametersValuesJsonAdapter(moshi: Moshi) : JsonAdapter<InputParametersValues>() {
    private val options: JsonReader.Options = JsonReader.Options.of("values")

    /**
     * The adapter is built from a parameterized List type, so Moshi resolves the element adapter
     * instead of treating the elements as untyped values.
     */
    private val listOfInputParametersValueAdapter: JsonAdapter<List<InputParametersValue>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            InputParametersValue::class.java), emptySet(), "values")

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("InputParametersValues").append(')') }

    override fun fromJson(reader: JsonReader): InputParametersValues {
        var values: List<InputParametersValue>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A "values" key that holds null throws here, while a missing key gets through the
                // loop and throws at construction instead; an empty array is accepted.
                0 -> values = listOfInputParametersValueAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("values", "values", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return InputParametersValues(
            values = values ?: throw Util.missingProperty("values", "values", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: InputParametersValues?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("values")
        // The whole list is written through the element adapter, so that adapter decides the shape
        // of each element.
        listOfInputParametersValueAdapter.toJson(writer, value.values)
        writer.endObject()
    }
}
