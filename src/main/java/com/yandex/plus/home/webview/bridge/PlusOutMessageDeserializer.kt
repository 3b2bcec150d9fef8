/*
 * Converts the JSON messages a web view sends across the bridge into typed OutMessage values for
 * Gson. deserialize reads the top-level "type" and optional "trackId", then picks a builder in one
 * large when. Messages that carry nothing but trackId are built directly. The rest go through
 * parseMessage, which passes the "payload" object to a builder and maps a missing payload or a
 * null result to OutMessage.Unknown. Local helpers share payloadObject and trackId: parseEnum
 * matches enums case-insensitively and without throwing, and createPresentationOptions reads the
 * display options used by OPEN_LINK and OPEN_SMART.
 */
package com.yandex.plus.home.webview.bridge

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType
import com.yandex.plus.home.navigation.defaultToolbarNavigationType
import java.lang.reflect.Type

/**
 * Registered as a Gson JsonDeserializer for OutMessage; the injected gson is used only to map each
 * entry of an OPEN_STORIES_LIST "urls" array to StoryUrl.
 */
internal class PlusOutMessageDeserializer(val gson: Gson) : JsonDeserializer<OutMessage> {

    override fun deserialize(
        jsonElement: JsonElement?,
        type: Type?,
        deserializationContext: JsonDeserializationContext?
    ): OutMessage {
        // A null element yields Unknown, but a non-object element makes Gson's asJsonObject throw
        // IllegalStateException instead.
        val jsonObject = jsonElement?.asJsonObject ?: return OutMessage.Unknown

        // A payload that is not a JSON object is treated as absent
        val payloadObject = jsonObject.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject

        // The block runs only when payload is a JSON object, so a payload-based message with no
        // payload, e.g. USER_BOUGHT_SUBSCRIPTION without "payload", becomes Unknown rather than
        // throwing; exceptions from the block itself are not caught.
        fun parseMessage(block: (payload: JsonObject) -> OutMessage?): OutMessage {
            return payloadObject?.let(block) ?: OutMessage.Unknown
        }

        // The string is uppercased before transform, so "abc" is looked up as "ABC", and any
        // exception inside runCatching, such as valueOf on an unknown name, turns into null.
        fun <E : Enum<E>> JsonPrimitive.parseEnum(transform: (String) -> E?): E? {
            return runCatching { transform(asString.uppercase()) }.getOrNull()
        }

        // trackId is optional and stays null when the key is absent; every branch below passes it
        // through unchanged.
        val trackId = jsonObject.getAsJsonPrimitive("trackId")?.asString
        // Unlike trackId, "type" is read without a null-safe call, so a message with no "type" key
        // throws a NullPointerException out of deserialize instead of becoming Unknown.
        val messageType = jsonObject.getAsJsonPrimitive("type").asString

        fun JsonObject.createPresentationOptions(): OutMessage.PresentationOptions {
            // When "presentationOptions" is absent every option below is null, except that
            // openFormat still comes from WebViewOpenFormat.parse(null). shadowAlpha goes through
            // asString and toIntOrNull, so 128 and "128" both give 128 and "abc" gives null. A
            // present header defaults showNavigationBar to true, showDash to false and
            // navigationType to defaultToolbarNavigationType when navigationBarType is missing or
            // unrecognised.
            val presentationOptionsObject = getAsJsonObject("presentationOptions")

            // Shadow alpha
            val shadowAlpha: Int? = presentationOptionsObject
                ?.getAsJsonPrimitive("shadowAlpha")
                ?.asString
                ?.toIntOrNull()

            // Disable close
            val disableClose: Boolean? = presentationOptionsObject
                ?.getAsJsonPrimitive("disableClose")
                ?.asBoolean

            // Header
            val header = presentationOptionsObject?.getAsJsonObject("header")?.let { headerObject ->
                OutMessage.PresentationOptions.Header(
                    showNavigationBar = headerObject.getAsJsonPrimitive("showNavigationBar")?.asBoolean ?: true,
                    showDash = headerObject.getAsJsonPrimitive("showDash")?.asBoolean ?: false,
                    navigationType = headerObject
                        .getAsJsonPrimitive("navigationBarType")
                        ?.parseEnum { ToolbarNavigationType.valueOf(it) }
                        ?: defaultToolbarNavigationType
                )
            }

            // OpenFormat
            val openFormat: String? = presentationOptionsObject
                ?.getAsJsonPrimitive("openFormat")
                ?.asString
            // The raw string, possibly null, is handed to WebViewOpenFormat.parse unchanged.
            val webViewOpenFormat = WebViewOpenFormat.parse(openFormat)

            // The type is matched case-insensitively through parseEnum, so an unrecognised type
            // yields null rather than an exception.
            val modalHeight: OutMessage.PresentationOptions.ModalHeight? =
                presentationOptionsObject?.getAsJsonObject("modalHeight")?.let { height ->
                    val modalHeightTypeStr: OutMessage.PresentationOptions.ModalHeight.Type? =
                        height.getAsJsonPrimitive("type")?.parseEnum { OutMessage.PresentationOptions.ModalHeight.Type.valueOf(it) }
                    // Reading as a string first accepts both a JSON number 300 and the string
                    // "300"; a non-numeric value gives null.
                    val modalHeightValue: Int? = height.getAsJsonPrimitive("value")?.asString?.toIntOrNull()

                    // Both parts must parse: {"type": <valid>, "value": "abc"} leaves the whole
                    // modalHeight null rather than half-filled.
                    if (modalHeightTypeStr != null && modalHeightValue != null) {
                        OutMessage.PresentationOptions.ModalHeight(
                            type = modalHeightTypeStr,
                            value = modalHeightValue
                        )
                    } else {
                        null
                    }
                }

            return OutMessage.PresentationOptions(
                header = header,
                openFormat = webViewOpenFormat,
                modalHeight = modalHeight,
                shadowAlpha = shadowAlpha,
                disableClose = disableClose
            )
        }

        // Type names are matched exactly and case-sensitively; any name not listed falls to
        // Unknown.
        return when (messageType) {
            "READY" -> OutMessage.Ready(trackId)
            "GET_PRODUCTS_REQUEST" -> OutMessage.GetProductsRequest(trackId)
            "BANK_STATE_REQUEST" -> OutMessage.BankStateRequest(trackId)
            "BANK_STATE_RECEIVED" -> OutMessage.BankStateReceived(trackId)
            "SHOW_PURCHASE_BUTTON" -> OutMessage.ShowPurchaseButton(trackId)
            "READY_FOR_MESSAGES" -> OutMessage.ReadyForMessaging(trackId)
            "USER_TAPPED_SUBSCRIPTION" -> OutMessage.UserTappedSubscription(trackId)
            "CLOSE_CURRENT_WEBVIEW" -> OutMessage.CloseCurrentWebView(trackId)
            "USER_BOUGHT_SUBSCRIPTION" -> parseMessage {
                // productId is required; without it the NullPointerException escapes deserialize,
                // since parseMessage does not catch.
                OutMessage.UserBoughtSubscription(trackId, it.getAsJsonPrimitive("productId").asString)
            }
            "OPTION_STATUS_REQUEST" -> parseMessage {
                OutMessage.OptionStatusRequest(trackId, it.getAsJsonPrimitive("optionId").asString)
            }
            "CHANGE_OPTION_STATUS_REQUEST" -> parseMessage {
                OutMessage.ChangeOptionStatusRequest(
                    trackId,
                    it.getAsJsonPrimitive("optionId").asString,
                    it.getAsJsonPrimitive("newStatus").asBoolean
                )
            }
            "NEED_AUTHORIZATION" -> parseMessage {
                // reason is matched with plain valueOf and no uppercasing, so it must equal a
                // constant name exactly, and an unknown reason throws IllegalArgumentException.
                OutMessage.NeedAuthorization(
                    trackId,
                    OutMessage.NeedAuthorization.Reason.valueOf(it.getAsJsonPrimitive("reason").asString),
                    it.getAsJsonPrimitive("callbackUrl").asString
                )
            }
            "SHOW_NEXT_STORY" -> OutMessage.ShowNextStoryEvent(trackId)
            "SHOW_PREV_STORY" -> OutMessage.ShowPrevStoryEvent(trackId)
            "MINI_STORY_IS_READY" -> OutMessage.MiniStoryIsReadyEvent(trackId)
            "MINI_STORY_IS_SHOWN" -> parseMessage {
                // The navigation type is optional, but when present it is uppercased and an
                // unrecognised value throws; id is required.
                OutMessage.MiniStoryIsShownEvent(
                    trackId,
                    it.getAsJsonPrimitive("type")?.asString?.let { str ->
                        OutMessage.MiniStoryIsShownEvent.MiniStoryNavigationType.valueOf(str.uppercase())
                    },
                    it.getAsJsonPrimitive("id").asString
                )
            }
            "USER_CARDS_REQUEST" -> OutMessage.UserCardRequest(trackId)
            "UPDATE_TARGETS_STATE" -> parseMessage { payload ->
                payload.get("targets")
                    ?.takeIf { it is JsonArray }
                    ?.let { jsonArray ->
                        jsonArray.asJsonArray.mapNotNull {
                            // asJsonPrimitive runs outside parseEnum's runCatching, so a
                            // non-primitive entry throws, while a primitive matching no Target is
                            // dropped. If every entry is dropped, the empty list makes the branch
                            // return Unknown.
                            it.asJsonPrimitive.parseEnum { OutMessage.UpdateTargetsState.Target.valueOf(it) }
                        }.takeIf { it.isNotEmpty() }?.let {
                            // toSet collapses duplicate targets; the set is never empty because
                            // empty lists were filtered out just above.
                            OutMessage.UpdateTargetsState(trackId, it.toSet())
                        }
                    }
                    ?: OutMessage.Unknown
            }
            "PURCHASE_PRODUCT_REQUEST" -> parseMessage {
                val purchaseType = PurchaseType.fromString(it.getAsJsonPrimitive("purchaseType").asString)
                // forceSelectCard defaults to false and target may be null, while purchaseType and
                // productId are required.
                val forceSelectCard = it.getAsJsonPrimitive("forceSelectCard")?.asBoolean ?: false
                OutMessage.PurchaseProductRequest(
                    trackId,
                    purchaseType,
                    it.getAsJsonPrimitive("productId").asString,
                    it.getAsJsonPrimitive("target")?.asString,
                    forceSelectCard
                )
            }
            "PURCHASE_BUTTON_SHOWN" -> parseMessage {
                OutMessage.PurchaseButtonShown(
                    trackId,
                    PurchaseType.fromString(it.getAsJsonPrimitive("purchaseType").asString),
                    it.getAsJsonPrimitive("productId").asString
                )
            }
            "OPEN_LOG_OUT_REQUEST" -> OutMessage.LogoutRequest(trackId)
            "BANK_PARAMS_UPDATE" -> parseMessage { OutMessage.BankParamsUpdate(trackId, it.toString()) }
            "WALLET_STATE_REQUEST" -> OutMessage.WalletStateRequest(trackId)
            "WALLET_STATE_RECEIVED" -> OutMessage.WalletStateReceived(trackId)
            "WALLET_ACTION_ADD_FUNDS" -> OutMessage.WalletActionAddFunds(trackId)
            "WALLET_ACTION_AUTHORIZE" -> OutMessage.WalletActionAuthorize(trackId)
            "WALLET_ACTION_PROFILE" -> OutMessage.WalletActionProfile(trackId)
            "SEND_BROADCAST_EVENT" -> parseMessage {
                // Missing id and event become empty strings rather than Unknown, and params is
                // read only as a JSON primitive.
                OutMessage.SendBroadcastEvent(
                    trackId,
                    OutMessage.SendBroadcastEvent.SendBroadcastData(
                        id = it.getAsJsonPrimitive("id")?.asString ?: "",
                        event = it.getAsJsonPrimitive("event")?.asString ?: "",
                        params = it.getAsJsonPrimitive("params")?.asString,
                    )
                )
            }
            "OPEN_LINK" -> parseMessage {
                // url and urlType are required, and urlType must match a constant exactly.
                // openType is optional but also matched exactly. Presentation options come from
                // the same payload.
                OutMessage.OpenUrl(
                    trackId,
                    url = Uri.parse(it.getAsJsonPrimitive("url").asString),
                    urlType = OutMessage.OpenUrl.UrlType.valueOf(it.getAsJsonPrimitive("urlType").asString),
                    openType = it.getAsJsonPrimitive("openType")?.asString?.let { str ->
                        OutMessage.OpenUrl.OpenType.valueOf(str)
                    },
                    needAuth = it.getAsJsonPrimitive("needAuth")?.asBoolean,
                    options = it.createPresentationOptions()
                )
            }
            "OPEN_STORIES" -> parseMessage {
                // Only url is required; data and id may be null.
                OutMessage.OpenStories(
                    trackId = trackId,
                    url = it.getAsJsonPrimitive("url").asString,
                    data = it.getAsJsonPrimitive("data")?.asString,
                    storyId = it.getAsJsonPrimitive("id")?.asString
                )
            }
            "OPEN_STORIES_LIST" -> parseMessage {
                // The cast requires "urls" to be a JSON array; a missing key or another JSON kind
                // throws.
                val urls = it.get("urls") as JsonArray
                OutMessage.OpenStoriesList(
                    trackId = trackId,
                    urls = buildList(urls.size()) {
                        urls.forEach {
                            // Each array entry is mapped to StoryUrl by the injected Gson, in
                            // array order.
                            add(gson.fromJson(it, OutMessage.OpenStoriesList.StoryUrl::class.java))
                        }
                    }
                )
            }
            "CLOSE_STORIES" -> OutMessage.CloseStories(trackId)
            "OPEN_SMART" -> parseMessage {
                // Both url and broadcastId may be null; only the presentation options are always
                // built.
                OutMessage.OpenSmart(
                    trackId,
                    it.getAsJsonPrimitive("url")?.asString,
                    it.getAsJsonPrimitive("broadcastId")?.asString,
                    it.createPresentationOptions()
                )
            }
            "SUCCESS_SCREEN_SHOWN" -> parseMessage {
                OutMessage.SuccessScreenShown(
                    trackId,
                    offerType = it.getAsJsonPrimitive("offerType").parseEnum {
                        // An offerType that matches no constant gives a null offerType instead of
                        // failing the whole message.
                        InMessage.PurchaseProductAutoStart.OfferType.valueOf(it)
                    }
                )
            }
            "SUCCESS_SCREEN_BUTTON_TAPPED" -> parseMessage {
                OutMessage.SuccessScreenButtonTapped(
                    trackId,
                    offerType = it.getAsJsonPrimitive("offerType").parseEnum {
                        InMessage.PurchaseProductAutoStart.OfferType.valueOf(it)
                    }
                )
            }
            "OPEN_NATIVE_SHARING" -> parseMessage {
                // title is optional, while text and mimeType are required.
                OutMessage.OpenNativeSharing(
                    trackId,
                    title = it.getAsJsonPrimitive("title")?.asString,
                    text = it.getAsJsonPrimitive("text").asString,
                    mimeType = it.getAsJsonPrimitive("mimeType").asString,
                )
            }
            "SHOW_SERVICE_INFORMATION" -> {
                parseMessage {
                    OutMessage.ShowServiceInfo(
                        trackId,
                        it.getAsJsonPrimitive("message").asString
                    )
                }
            }
            "CRITICAL_ERROR" -> {
                parseMessage {
                    OutMessage.CriticalError(
                        trackId,
                        it.getAsJsonPrimitive("message").asString
                    )
                }
            }
            "SEND_METRICS" -> {
                parseMessage {
                    // SEND_METRICS keys are capitalised, unlike every other payload key here. Both
                    // EventName and EventValue must be present and non-empty:
                    // {"EventName":"x","EventValue":""} becomes Unknown.
                    val eventName = it.getAsJsonPrimitive("EventName")?.asString
                    if (eventName.isNullOrEmpty()) {
                        OutMessage.Unknown
                    } else {
                        val eventValue = it.getAsJsonPrimitive("EventValue")?.asString
                        if (eventValue.isNullOrEmpty()) {
                            OutMessage.Unknown
                        } else {
                            OutMessage.SendMetricsEvent(
                                trackId,
                                eventName,
                                eventValue
                            )
                        }
                    }
                }
            }
            else -> OutMessage.Unknown
        }
    }

    /**
     * Holds no value: any two Optional instances are equal whatever T is, hash to 0 and print the
     * same text.
     */
    class Optional<T : Any?> {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Optional<*>) return false
            return true
        }

        /**
         * The constant hash agrees with equals, which treats every Optional as equal.
         */
        override fun hashCode(): Int = 0

        override fun toString(): String = "Optional(value=null)"
    }
}
