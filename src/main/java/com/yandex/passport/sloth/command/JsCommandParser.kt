/*
 * Turns a JavaScript bridge request into a JsCommand, choosing the payload type from the
 * SlothMethod. JsRequest keeps its data field as raw JSON text through JsonStringSerializer, so
 * parse can decode that text a second time into the data class for the method. Methods without a
 * payload get Unit. The others require non-null data and decode it with a lenient Json that skips
 * unknown keys. The resulting command carries the method, the request id and the decoded payload.
 */
package com.yandex.passport.sloth.command

import com.yandex.passport.sloth.command.data.FinishWithItemData
import com.yandex.passport.sloth.command.data.FinishWithUrlData
import com.yandex.passport.sloth.command.data.GetCustomEulaStringsData
import com.yandex.passport.sloth.command.data.GetOtpData
import com.yandex.passport.sloth.command.data.GetXTokenClientIdData
import com.yandex.passport.sloth.command.data.ReadyCommandData
import com.yandex.passport.sloth.command.data.SamlSsoAuthData
import com.yandex.passport.sloth.command.data.SaveLoginCredentialsData
import com.yandex.passport.sloth.command.data.SendMetricsData
import com.yandex.passport.sloth.command.data.SetPopupSizeData
import com.yandex.passport.sloth.command.data.SocialAuthData
import com.yandex.passport.sloth.command.data.StorePhoneNumberData

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

internal class JsCommandParser {
    /**
     * With ignoreUnknownKeys, extra fields in a payload are dropped instead of failing the decode.
     * With isLenient, relaxed JSON syntax such as unquoted strings is accepted.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    fun parse(method: SlothMethod, request: JsRequest): JsCommand<*> {
        // The when is used as an expression over SlothMethod with no else branch, so it must list
        // every value, and data's type is the common supertype of all branches.
        val data = when (method) {
            // These methods carry no payload: data becomes Unit and request.data is not read, even
            // when it is present.
            SlothMethod.Stub,
            SlothMethod.GetSms,
            SlothMethod.DebugOnlyGetVerificationHashForSms,
            SlothMethod.RequestLoginCredentials,
            SlothMethod.RequestMagicLinkParams,
            SlothMethod.GetPhoneRegionCode,
            SlothMethod.RequestSavedExperiments,
            SlothMethod.ShowDebugInfo,
            SlothMethod.RequestPhoneNumberHint,
            SlothMethod.Close,
            SlothMethod.ChooseAccount,
            SlothMethod.BeginChangePasswordFlow,
            SlothMethod.PrimaryActionTriggered,
            SlothMethod.DeletedAccountAuth -> Unit
            // Each payload branch repeats one pattern: requireNotNull throws
            // IllegalArgumentException with this message when data is null, and decodeFromString
            // throws a SerializationException when the text does not fit the target class.
            SlothMethod.Ready -> {
                json.decodeFromString<ReadyCommandData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.SaveLoginCredentials -> {
                json.decodeFromString<SaveLoginCredentialsData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.SocialAuth -> {
                json.decodeFromString<SocialAuthData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.SamlSsoAuth -> {
                json.decodeFromString<SamlSsoAuthData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.SendMetrics -> {
                json.decodeFromString<SendMetricsData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.StorePhoneNumber -> {
                json.decodeFromString<StorePhoneNumberData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.GetCustomEulaStrings -> {
                json.decodeFromString<GetCustomEulaStringsData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.SetPopupSize -> {
                json.decodeFromString<SetPopupSizeData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.GetXTokenClientId -> {
                json.decodeFromString<GetXTokenClientIdData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.GetOtp -> {
                json.decodeFromString<GetOtpData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.FinishWithUrl -> {
                json.decodeFromString<FinishWithUrlData>(requireNotNull(request.data) { "data must be not null" })
            }
            SlothMethod.FinishWithItem -> {
                json.decodeFromString<FinishWithItemData>(requireNotNull(request.data) { "data must be not null" })
            }
        }
        // The payload type differs per method, so the command is returned as JsCommand<*>.
        return JsCommand(method, request.requestId, data)
    }

    /**
     * The envelope of a bridge message: version, message, requestId and data, with data kept as
     * undecoded JSON text.
     */
    @Serializable
    data class JsRequest(
        val version: Int,
        val message: String,
        val requestId: String,
        @Serializable(JsonStringSerializer::class) val data: String?
    )

    // Keeps the raw JSON of the incoming element as a string.
    object JsonStringSerializer : JsonTransformingSerializer<String>(String.serializer()) {
        /**
         * Wraps the element's JSON text in a string primitive so String.serializer accepts any
         * shape. Example: an object {"a":1} becomes the string {"a":1}, and a JSON string "abc"
         * keeps its quotes, giving "abc" with the quote characters included.
         */
        override fun transformDeserialize(element: JsonElement): JsonElement =
            JsonPrimitive(element.toString())
    }
}
