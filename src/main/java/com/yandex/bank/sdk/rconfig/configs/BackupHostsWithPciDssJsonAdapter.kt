/*
 * Converts BackupHostsWithPciDss to and from a JSON object with one required "hosts" key. fromJson
 * walks the object's names, passes the "hosts" value to a list adapter built once in the
 * constructor, and skips every other key. toJson writes that one key back.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BackupHostsWithPciDssJsonAdapter(moshi: Moshi) : JsonAdapter<BackupHostsWithPciDss>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hosts")
    /**
     * Builds the List<HostsWithPciDss> type, so Moshi returns a collection adapter that decodes
     * each element with the element type's own adapter.
     */
    private val listOfHostsWithPciDssAdapter: JsonAdapter<List<HostsWithPciDss>> = moshi.adapter<List<HostsWithPciDss>>(Types.newParameterizedType(List::class.javaObjectType, HostsWithPciDss::class.java), emptySet<Annotation>(), "hosts")

    override fun toString(): String = buildString(48) {
        append("GeneratedJsonAdapter(").append("BackupHostsWithPciDss").append(')')
    }

    override fun fromJson(reader: JsonReader): BackupHostsWithPciDss? {
        var hosts: List<HostsWithPciDss>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives 0 for "hosts" and -1 for any other name, and leaves that other name
            // unread, so the -1 branch must skip both the name and its value.
            when (reader.selectName(options)) {
                0 -> hosts = listOfHostsWithPciDssAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hosts",
                        "hosts", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key leaves hosts null and throws here: {} fails, while {"hosts":[]} yields an
        // empty list.
        return BackupHostsWithPciDss(
            hosts = hosts ?: throw Util.missingProperty("hosts", "hosts", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: BackupHostsWithPciDss?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hosts")
        listOfHostsWithPciDssAdapter.toJson(writer, value_.hosts)
        writer.endObject()
    }
}
