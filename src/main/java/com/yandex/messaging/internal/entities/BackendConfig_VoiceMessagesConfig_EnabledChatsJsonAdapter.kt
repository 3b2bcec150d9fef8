/*
 * Converts the voice-message "enabled chats" config between JSON and
 * BackendConfig.VoiceMessagesConfig.EnabledChats, mapping the JSON keys robots, private,
 * channelsNS and groupsNS onto the four properties. fromJson reads the object once and clears one
 * mask bit for each key it sees. If all four keys arrived, it calls the primary constructor;
 * otherwise it calls the Kotlin default-arguments constructor, looked up by reflection and cached,
 * so missing keys take the class's defaults. toJson writes all four keys in a fixed order.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BackendConfig_VoiceMessagesConfig_EnabledChatsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BackendConfig.VoiceMessagesConfig.EnabledChats>() {
    /**
     * selectName returns the index of a name in this list, so the order must match branches 0 to 3
     * in fromJson; an unknown key gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("robots",
        "private", "channelsNS", "groupsNS")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "chatsWithBot")

    /**
     * javaObjectType makes the element type Integer, because a parameterized List cannot hold the
     * primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
        emptySet(), "channelNamespaces")

    /**
     * Volatile makes a constructor cached by one thread visible to other threads; a race only
     * costs an extra lookup.
     */
    @Volatile
    private var constructorRef: Constructor<BackendConfig.VoiceMessagesConfig.EnabledChats>? = null

    override fun toString(): String = "GeneratedJsonAdapter(BackendConfig.VoiceMessagesConfig.EnabledChats)"

    override fun fromJson(reader: JsonReader): BackendConfig.VoiceMessagesConfig.EnabledChats {
        // These start as false, not null, because the reflective constructor takes primitive
        // booleans, and reflection cannot pass null into them even where a default replaces the
        // value.
        var chatsWithBot: Boolean? = false
        var privateChats: Boolean? = false
        var channelNamespaces: List<Int>? = null
        var groupsNamespaces: List<Int>? = null
        // All bits start set; reading a key clears its bit (1, 2, 4 or 8), and any bit still set
        // tells the default constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null throws here rather than falling back to the default.
                    chatsWithBot = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("chatsWithBot", "robots", reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    privateChats = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("privateChats", "private", reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    channelNamespaces = listOfIntAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("channelNamespaces", "channelsNS", reader)
                    mask0 = mask0 and (4.inv())
                }
                3 -> {
                    groupsNamespaces = listOfIntAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("groupsNamespaces", "groupsNS", reader)
                    mask0 = mask0 and (8.inv())
                }
                else -> {
                    // Keys outside the options are consumed and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Clearing all four bits turns -1 into -16; a missing groupsNS, for example, leaves -8 and
        // takes the reflective path below.
        if (mask0 == -16) {
            // Every field was read, so the primary constructor can be called directly
            @Suppress("UNCHECKED_CAST")
            return BackendConfig.VoiceMessagesConfig.EnabledChats(
                chatsWithBot = chatsWithBot as Boolean,
                privateChats = privateChats as Boolean,
                channelNamespaces = channelNamespaces as List<Int>,
                groupsNamespaces = groupsNamespaces as List<Int>
            )
        }
        // Lookup the constructor on first use.
        val localConstructor = this.constructorRef ?:
            BackendConfig.VoiceMessagesConfig.EnabledChats::class.java.getDeclaredConstructor(
                java.lang.Boolean.TYPE,
                java.lang.Boolean.TYPE,
                List::class.java,
                List::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also {
                constructorRef = it
            }
        // For fields that were not read, the placeholder false or null is passed but ignored,
        // because the mask bit for that parameter is still set.
        @Suppress("UNCHECKED_CAST")
        return localConstructor.newInstance(
            chatsWithBot,
            privateChats,
            channelNamespaces,
            groupsNamespaces,
            // Bitmask of the fields that were read, then the default-constructor marker
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: BackendConfig.VoiceMessagesConfig.EnabledChats?) {
        // nullSafe() writes JSON null itself and never calls this adapter with a null value.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("robots")
        this.booleanAdapter.toJson(writer, value.chatsWithBot)
        writer.name("private")
        this.booleanAdapter.toJson(writer, value.privateChats)
        writer.name("channelsNS")
        this.listOfIntAdapter.toJson(writer, value.channelNamespaces)
        writer.name("groupsNS")
        this.listOfIntAdapter.toJson(writer, value.groupsNamespaces)
        writer.endObject()
    }
}
