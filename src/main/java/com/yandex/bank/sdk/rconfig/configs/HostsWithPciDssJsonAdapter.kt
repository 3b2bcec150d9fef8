/*
 * Converts HostsWithPciDss to and from a JSON object with Moshi, and one String adapter serves
 * both fields. Reading matches each key by its index in the options table and skips any unknown
 * key. A null value or a missing key raises an exception. Writing emits both keys in a fixed
 * order.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("MaxLineLength")
class HostsWithPciDssJsonAdapter(moshi: Moshi) : JsonAdapter<HostsWithPciDss>() {
    /**
     * The index order here picks the branch in fromJson: 0 is "regular", 1 is "pci_dss", and -1 is
     * any other name.
     */
    private val options = JsonReader.Options.of("regular", "pci_dss")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "regular")

    override fun fromJson(reader: JsonReader): HostsWithPciDss {
        var regular: String? = null
        var pciDss: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails right away, while a key that never appears fails
                // only after endObject.
                0 -> regular = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regular", "regular", reader)
                1 -> pciDss = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pciDss", "pci_dss", reader)
                -1 -> {
                    // For an unknown key such as {"extra":1}, both the name and the value are
                    // consumed so the reader stays at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return HostsWithPciDss(
            regular = regular ?: throw Util.missingProperty("regular", "regular", reader),
            pciDss = pciDss ?: throw Util.missingProperty("pciDss", "pci_dss", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: HostsWithPciDss?) {
        // A null value is refused, so callers that need to write null must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("regular")
        stringAdapter.toJson(writer, value_.regular)
        writer.name("pci_dss")
        stringAdapter.toJson(writer, value_.pciDss)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(HostsWithPciDss)"
}
