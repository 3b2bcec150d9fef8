/*
 * Converts TabBarItem objects to and from a JSON object with the keys id, title, image_id and
 * deeplink. A Moshi String adapter handles the three required keys, and a nullable one handles
 * deeplink. While reading, fromJson records in a bit mask whether deeplink appeared, and that mask
 * decides between the direct constructor and a cached reflective one.
 */
package com.yandex.bank.sdk.rconfig.configs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.yandex.bank.sdk.rconfig.configs.BankMobileTabBarConfig.TabBarItem
import java.lang.reflect.Constructor

class BankMobileTabBarConfig_TabBarItemJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<BankMobileTabBarConfig.TabBarItem>() {
    /**
     * The key order here fixes the indices that selectName returns: 0 is id, 1 title, 2 image_id,
     * 3 deeplink, and -1 is any other key.
     */
    private val options = JsonReader.Options.of("id", "title", "image_id", "deeplink")

    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "id"
    )

    private val nullableStringAdapter = moshi.adapter<String?>(
        String::class.java,
        emptySet(),
        "deeplink"
    )

    /**
     * Filled on the first reflective lookup and reused after that; it is volatile so other threads
     * see it, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TabBarItem>? = null

    override fun fromJson(reader: JsonReader): TabBarItem {
        var id: String? = null
        var title: String? = null
        var imageId: String? = null
        var deeplink: String? = null
        // All bits start set. Only bit 3 (0x8) is cleared, and only when the deeplink key is read,
        // even if its value is null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required key fails at once with unexpectedNull, while an
                // absent key fails later with missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> imageId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("imageId", "image_id", reader)

                3 -> {
                    deeplink = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown keys and their values are skipped rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xFFFFFFF7 is -1 with bit 3 cleared, so this branch runs only when deeplink was present.
        // For {"id":"a","title":"b","image_id":"c"} the mask stays -1 and the else branch runs.
        return if (mask0 == 0xFFFFFFF7.toInt()) {
            TabBarItem(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                title = title ?: throw Util.missingProperty("title", "title", reader),
                imageId = imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
                deeplink = deeplink
            )
        } else {
            // Looks up the Kotlin constructor that takes the four values plus an int mask and a
            // marker. The set bit 3 tells it deeplink was not supplied, so its declared default is
            // used.
            val localConstructor = this.constructorRef ?:
            TabBarItem::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
            localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                imageId ?: throw Util.missingProperty("imageId", "image_id", reader),
                deeplink,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: TabBarItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // All four keys are written every time, deeplink included even when it is null.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("image_id")
        stringAdapter.toJson(writer, value.imageId)
        writer.name("deeplink")
        nullableStringAdapter.toJson(writer, value.deeplink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(BankMobileTabBarConfig.TabBarItem)"
}
