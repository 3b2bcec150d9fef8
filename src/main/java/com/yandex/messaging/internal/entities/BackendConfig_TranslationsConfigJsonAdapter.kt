/*
 * Parses and serializes a TranslationsConfig as a JSON object whose only known key is
 * "restrictions", passing the nested value to a Restrictions adapter requested from Moshi in init.
 * fromJson notes in a bit mask whether the key was present. Based on that mask it uses either the
 * primary constructor or a reflective defaults constructor, which it caches in constructorRef.
 * toJson writes the key whenever the value is non-null.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type
import java.util.Objects

class BackendConfig_TranslationsConfigJsonAdapter(moshi: Moshi) : JsonAdapter<BackendConfig.TranslationsConfig>() {
    private val options: JsonReader.Options
    private val restrictionsAdapter: JsonAdapter<BackendConfig.Restrictions>
    @Volatile
    private var constructorRef: Constructor<BackendConfig.TranslationsConfig>? = null
    public override fun fromJson(reader: JsonReader): BackendConfig.TranslationsConfig {
        // Bit 0 set means restrictions has not been read; -1 begins with all bits set.
        var mask0 = -1
        var restrictions: BackendConfig.Restrictions? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // "restrictions" selects 0; any other name selects -1, and its name and value are
            // skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    restrictions = restrictionsAdapter.fromJson(reader)
                    if (restrictions == null) {
                        // An explicit null value is an error, not a request for the default.
                        throw Util.unexpectedNull("restrictions", "restrictions", reader)
                    }
                    // Clearing bit 0 makes -1 become -2, matching 0x00000001.inv() below.
                    mask0 = mask0 and 0x00000001.inv()
                }
            }
        }
        reader.endObject()
        // All parameters present: primary constructor; otherwise the synthetic defaults constructor.
        if (mask0 == 0x00000001.inv()) {
            return BackendConfig.TranslationsConfig(restrictions as BackendConfig.Restrictions)
        } else {
            // Reached with the mask at -1: the synthetic constructor receives null restrictions,
            // the mask and a null marker, and substitutes the declared default for the flagged
            // parameter.
            val localConstructor: Constructor<BackendConfig.TranslationsConfig> = this.constructorRef
                    ?: BackendConfig.TranslationsConfig::class.java.getDeclaredConstructor(BackendConfig.Restrictions::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                    this.constructorRef = it }
            return localConstructor.newInstance(restrictions, mask0, null)
        }
    }
    public override fun toJson(writer: JsonWriter, value: BackendConfig.TranslationsConfig?) {
        // Null input throws; wrap the adapter with nullSafe() to write nullable values.
        val config = Objects.requireNonNull(value, "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
        writer.beginObject()
        writer.name("restrictions")
        restrictionsAdapter.toJson(writer, config.restrictions)
        writer.endObject()
    }
    public override fun toString(): String {
        return "GeneratedJsonAdapter(BackendConfig.TranslationsConfig)"
    }
    init {
        this.options = JsonReader.Options.of("restrictions")
        val restrictionsAdapterType: Type = BackendConfig.Restrictions::class.java
        val emptySet: Set<Annotation> = emptySet()
        // Created once here so each read and write reuses this delegate.
        this.restrictionsAdapter = moshi.adapter(restrictionsAdapterType, emptySet, "restrictions")
    }
}
