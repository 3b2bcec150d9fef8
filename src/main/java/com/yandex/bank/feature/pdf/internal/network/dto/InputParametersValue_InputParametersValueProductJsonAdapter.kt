/*
 * Reads and writes the JSON object for InputParametersValueProduct with Moshi. fromJson matches
 * keys by their index in options and rejects null or absent name, type and productId. It also
 * records in a bit mask which of the two optional keys were seen. If both were seen it calls the
 * constructor directly. Otherwise it looks up the synthetic defaults constructor, caches it in
 * constructorRef, and passes the mask so that absent fields take their declared defaults.
 */
package com.yandex.bank.feature.pdf.internal.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.feature.pdf.internal.network.dto.InputParametersValue.InputParametersValueProduct
import java.lang.reflect.Constructor

public class InputParametersValue_InputParametersValueProductJsonAdapter(moshi: Moshi) :
    JsonAdapter<InputParametersValueProduct>() {
    /**
     * The key order here fixes the indices that selectName returns, so cases 0 to 4 in fromJson
     * must follow the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "type", "productId", "productType",
            "sourceSystem")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")

    private val inputParameterTypeAdapter: JsonAdapter<InputParameterType> =
            moshi.adapter(InputParameterType::class.java, emptySet(), "type")

    /**
     * This adapter is used for productType and sourceSystem, where a JSON null is accepted and
     * kept as null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "productType")

    /**
     * Holds the defaults constructor after the first lookup, so later reads skip reflection;
     * volatile lets a value stored by one thread be seen by other threads.
     */
    @Volatile
    private var constructorRef: Constructor<InputParametersValueProduct>? = null

    override fun toString(): String = buildString(74) {
            append("GeneratedJsonAdapter(").append("InputParametersValue.InputParametersValueProduct").append(')') }

    override fun fromJson(reader: JsonReader): InputParametersValueProduct {
        var name: String? = null
        var type: InputParameterType? = null
        var productId: String? = null
        var productType: String? = null
        var sourceSystem: String? = null
        reader.beginObject()
        // The mask starts with every bit set; bit 3 stands for productType and bit 4 for
        // sourceSystem, and a set bit tells the constructor to use that parameter's default.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails at once, while an absent key is
                // only caught after endObject; if a key appears twice, the last value read wins.
                0 -> name = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("name", "name", reader)
                1 -> type = inputParameterTypeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> productId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("productId", "productId", reader)
                3 -> {
                    productType = nullableStringAdapter.fromJson(reader)
                    // Clearing bit 3 marks productType as given even when its JSON value is null,
                    // so an explicit null overrides the default.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    sourceSystem = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If both optional keys were seen, bits 3 and 4 are cleared from -1, which gives
        // 0xffffffe7. If only productType came, the mask stays 0xfffffff7, so the else branch lets
        // sourceSystem take its default.
        if (mask0 == 0xffffffe7.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return InputParametersValueProduct(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                productId = productId ?: throw Util.missingProperty("productId", "productId", reader),
                productType = productType,
                sourceSystem = sourceSystem
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<InputParametersValueProduct> =
                this.constructorRef ?: InputParametersValueProduct::class.java.getDeclaredConstructor(
                    String::class.java, InputParameterType::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The last two arguments fill the mask and marker slots that the synthetic constructor
            // expects; a missing required field still throws before the instance is created.
            return localConstructor.newInstance(
                name ?: throw Util.missingProperty("name", "name", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                productId ?: throw Util.missingProperty("productId", "productId", reader),
                productType,
                sourceSystem,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: InputParametersValueProduct?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("type")
        inputParameterTypeAdapter.toJson(writer, value.type)
        writer.name("productId")
        stringAdapter.toJson(writer, value.productId)
        writer.name("productType")
        // A null productType or sourceSystem is written as a JSON null, and the writer may drop
        // that key unless serializeNulls is on.
        nullableStringAdapter.toJson(writer, value.productType)
        writer.name("sourceSystem")
        nullableStringAdapter.toJson(writer, value.sourceSystem)
        writer.endObject()
    }
}
