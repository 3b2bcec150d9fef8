/*
 * Turns a raw JSON string into a PostMessage, or null. Null comes back when the input is not an
 * object with a "type" string, or when reading throws. The object is streamed with a JsonReader
 * whose names are matched against two precomputed options. "payload" is handed to a Moshi map
 * adapter and other fields are skipped. Any failure is logged with the raw string and swallowed by
 * runCatching.
 */
package com.yandex.bank.feature.webview.internal.domain

import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import logging.Logger
import o51.e
import postmessage.PostMessage

internal class PostMessageJsonAdapter constructor(
    moshi: Moshi
) {

    /**
     * Order matters: selectName returns 0 for "type" and 1 for "payload", which the when in parse
     * relies on.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(TYPE_KEY, PAYLOAD_KEY)

    private val nullableMapOfStringStringAdapter = moshi.adapter<Map<String, String>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        ),
        emptySet(),
        PAYLOAD_KEY
    )

    fun parse(rawString: String): PostMessage? {
        return runCatching {
            val jsonReader = JsonReader.of(
                e().m(
                    rawString.toByteArray(charset = g41.a_2.b).inputStream()
                )
            )

            jsonReader.use {
                // A top-level array, string or number yields null without throwing.
                if (jsonReader.peek() != JsonReader.Token.BEGIN_OBJECT) return@use null

                var type: String? = null
                var payload: Map<String, String>? = null

                jsonReader.beginObject()
                while (jsonReader.hasNext()) {
                    when (jsonReader.selectName(options)) {
                        0 -> type = jsonReader.nextString()
                        // A payload holding nested objects or arrays throws, so the whole message
                        // parses to null.
                        1 -> payload = nullableMapOfStringStringAdapter.fromJson(jsonReader)
                        -1 -> {
                            // Unknown name, skip it.
                            jsonReader.skipName()
                            jsonReader.skipValue()
                        }
                    }
                }
                // For example, {"payload":{"a":"b"}} gives null, while {"type":"x"} gives
                // PostMessage("x", empty map).
                val postMessage = type?.let { PostMessage(it, payload.orEmpty()) }
                jsonReader.endObject()

                postMessage
            }
        }.onFailure {
            Logger.log(msg = "Exception occurred while parsing PostMessage", message = rawString)
        }.getOrNull()
    }

    private companion object {

        private const val TYPE_KEY = "type"
        private const val PAYLOAD_KEY = "payload"
    }
}
