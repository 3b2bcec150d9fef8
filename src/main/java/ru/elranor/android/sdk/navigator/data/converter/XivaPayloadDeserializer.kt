/*
 * Turns a push-event JSON object into an XivaEvent.Payload for Gson. It reads uid, service and
 * operation. Only an OrderStatus operation produces a payload: its message field is a JSON text
 * held inside a string, so it is parsed a second time and passed back to Gson as an
 * OrderPollingResponse. Every other shape yields null.
 */
package ru.elranor.android.sdk.navigator.data.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonIOException
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.MalformedJsonException
import java.io.IOException
import java.io.StringReader
import java.lang.reflect.Type
import ru.elranor.android.sdk.navigator.models.data.XivaEvent
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse

internal class XivaPayloadDeserializer: JsonDeserializer<XivaEvent.Payload> {

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): XivaEvent.Payload? {
        return if (json is JsonObject) {
            // get returns null for an absent key, so a missing uid or service throws here instead
            // of giving a null payload.
            val uid = json.get("uid").asString
            val service = json.get("service").asString
            // A missing operation falls back to Unknown, which the when below maps to null, the
            // same as any operation other than OrderStatus.
            val operation = json.get("operation")?.let {
                context.deserialize<XivaEvent.ServiceOperation>(
                    it,
                    object : TypeToken<XivaEvent.ServiceOperation>() {}.type
                )
            } ?: XivaEvent.ServiceOperation.Unknown
            when (operation) {
                XivaEvent.ServiceOperation.OrderStatus -> {
                    // The message field holds the order status as a JSON string
                    val messageStr = json.get("message").asString
                    // Parses the string as one complete JSON document, so input such as {"a":1} x
                    // fails the END_DOCUMENT check and throws JsonSyntaxException. Reader and
                    // number errors are rewrapped so that callers see only Gson exception types.
                    val jsonElement = try {
                        val jsonReader = JsonReader(StringReader(messageStr))
                        val element = JsonParser.parseReader(jsonReader)
                        if (element !is JsonNull && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                            throw JsonSyntaxException("Did not consume the entire document.")
                        }
                        element
                    } catch (e: MalformedJsonException) {
                        throw JsonSyntaxException(e)
                    } catch (e: IOException) {
                        throw JsonIOException(e)
                    } catch (e: NumberFormatException) {
                        throw JsonSyntaxException(e)
                    }
                    // asJsonObject throws IllegalStateException when the message is valid JSON but
                    // not an object, for example a bare array or string.
                    val message: OrderPollingResponse? = context.deserialize(
                        jsonElement.asJsonObject,
                        object : TypeToken<OrderPollingResponse>() {}.type
                    )

                    // If Gson yields null for the response, the whole deserialize call returns
                    // null rather than a Polling payload without a response.
                    XivaEvent.Payload.Polling(
                        uid = uid,
                        service = service,
                        operation = operation,
                        pollingResponse = message ?: return null
                    )
                }
                else -> null
            }

        } else null
    }
}
