/*
 * Parses and writes NfcPinsConfig with Moshi, passing each environment object to one
 * NfcPinsEnvironment adapter taken from the same Moshi instance. fromJson reads keys in any order
 * into nullable locals. After the object closes, it checks that both keys were present. toJson
 * writes prod and then uat.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class NfcPinsConfigJsonAdapter constructor(
    moshi: Moshi
) : JsonAdapter<NfcPinsConfig>() {
    /**
     * The position in this list sets the selectName result: 0 means prod and 1 means uat.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("prod", "uat")

    private val nfcPinsEnvironmentAdapter: JsonAdapter<NfcPinsEnvironment> =
        moshi.adapter<NfcPinsEnvironment>(NfcPinsEnvironment::class.java, emptySet(), "prod")

    override fun toString(): String = "GeneratedJsonAdapter(NfcPinsConfig)"

    override
            fun fromJson(reader: JsonReader): NfcPinsConfig {
        var prod: NfcPinsEnvironment? = null
        var uat: NfcPinsEnvironment? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null fails at once with unexpectedNull. A missing key is only
                // caught after the loop.
                0 -> prod = this.nfcPinsEnvironmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("prod", "prod", reader)

                1 -> uat = this.nfcPinsEnvironmentAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uat", "uat", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are tolerated: both the name and the value are consumed so the
                    // loop can go on.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only prod gets through the loop but throws
        // missingProperty for uat here.
        return NfcPinsConfig(
            prod = prod ?: throw Util.missingProperty("prod", "prod", reader),
            uat = uat ?: throw Util.missingProperty("uat", "uat", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NfcPinsConfig?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("prod")
        this.nfcPinsEnvironmentAdapter.toJson(writer, value.prod)
        writer.name("uat")
        this.nfcPinsEnvironmentAdapter.toJson(writer, value.uat)
        writer.endObject()
    }
}
