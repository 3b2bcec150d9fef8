/*
 * Turns outgoing InMessage objects into the Gson JSON trees sent to the web page. Almost every
 * branch builds one envelope: type and trackId at the top level and a type-specific object under
 * payload, with enum values written as lowercased names. Four private helpers handle the wallet,
 * bank, logout and user-card messages, and a local extension renders product details; only the
 * wallet helper lets the injected Gson reflect a whole object. The when over src is an expression
 * with no else branch, so a new InMessage subtype will not compile until it gets a branch here.
 */
package com.yandex.plus.home.webview.bridge

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class PlusInMessageSerializer(private val gson: Gson) : JsonSerializer<InMessage> {

    /**
     * Gson calls this for each InMessage it writes; a null message becomes JSON null, not an empty
     * envelope.
     */
    override fun serialize(src: InMessage?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        if (src == null) {
            JsonNull.INSTANCE
        } else {
            when (src) {
                is InMessage.WalletStateMessage, is InMessage.WalletStateResponse -> serializeWalletStateMessage(src)
                is InMessage.PurchaseProductResponse -> JsonObject().apply {
                    // name.lowercase() keeps underscores, so a constant named FOO_BAR goes out as
                    // foo_bar; renaming an enum constant changes what the page receives.
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            addProperty("status", src.status.name.lowercase())
                            // When errorType is null, addProperty stores JSON null, so the
                            // errorType key is still present in the payload.
                            addProperty("errorType", src.errorType?.value)
                        }
                    )
                }

                is InMessage.PurchaseProductResult -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            addProperty("status", src.status.name.lowercase())
                            // This branch passes errorType without the .value step its sibling
                            // branches use; addProperty only takes String, Number, Boolean or
                            // Character, so errorType here must already be one of those.
                            addProperty("errorType", src.errorType)
                        }
                    )
                }

                is InMessage.PurchaseProductClick -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            // The payload reuses the key type for the click kind; it sits one
                            // level below the envelope and does not clash with the envelope's own
                            // type.
                            addProperty("type", src.clickType.name.lowercase())
                        }
                    )
                }

                is InMessage.PurchaseProductButtonStatus -> JsonObject().apply {
                    // The button-status and chose-card branches send the same payload keys as
                    // PurchaseProductResponse; only the envelope values differ.
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            addProperty("status", src.status.name.lowercase())
                            addProperty("errorType", src.errorType?.value)
                        }
                    )
                }

                is InMessage.PurchaseChoseCardResponse -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            addProperty("status", src.status.name.lowercase())
                            addProperty("errorType", src.errorType?.value)
                        }
                    )
                }

                is InMessage.PurchaseProductAutoStart -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("purchaseType", src.purchaseType.name.lowercase())
                            addProperty("offerType", src.offerType.name.lowercase())
                        }
                    )
                }

                is InMessage.StoryIsVisibleEvent -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("controlType", src.controlType.name.lowercase())
                            // As in the click branch, payload.type holds the lowercased navigation
                            // kind, separate from the envelope type.
                            addProperty("type", src.navigationType.name.lowercase())
                        }
                    )
                }

                is InMessage.GetProductsResponse.Products -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            // The success form sends error false plus products, while the Error
                            // branch below sends only error true and no products key, so the page
                            // has to check error first.
                            addProperty("error", false)
                            add(
                                "products",
                                JsonArray().apply {
                                    // Each product becomes an object with available and product;
                                    // an empty list still sends products as [].
                                    src.products.forEach {
                                        add(
                                            JsonObject().apply {
                                                addProperty("available", it.available)
                                                // Product details go through the
                                                // ProductDetails.serialize extension at the end of
                                                // this class.
                                                add("product", it.productDetails.serialize())
                                            }
                                        )
                                    }
                                }
                            )
                        }
                    )
                }

                is InMessage.GetProductsResponse.Error -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("error", true)
                        }
                    )
                }

                is InMessage.BankStateMessage -> serializeBankMessage(src)
                is InMessage.LogoutResponse -> serializeLogoutResponse(src)
                is InMessage.UserCardResponse -> serializeUserCardResponse(src)

                is InMessage.ChangeOptionStatusResponse -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("optionId", src.optionId)
                            addProperty("currentStatus", src.currentStatus)
                            addProperty("disabled", src.disabled)
                            addProperty("show", src.show)
                            // errorMessage is the one field this payload has beyond
                            // OptionStatusResponse's; a null message is sent as JSON null.
                            addProperty("errorMessage", src.errorMessage)
                        }
                    )
                }

                is InMessage.BroadcastEvent -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("event", src.data.event)
                            // params is added as one primitive, so the page receives it as a
                            // single value rather than as a nested JSON object.
                            addProperty("params", src.data.params)
                        }
                    )
                }

                is InMessage.OptionStatusResponse -> JsonObject().apply {
                    addProperty("type", src.type)
                    addProperty("trackId", src.trackId)
                    add(
                        "payload",
                        JsonObject().apply {
                            addProperty("optionId", src.optionId)
                            addProperty("currentStatus", src.currentStatus)
                            addProperty("disabled", src.disabled)
                            addProperty("show", src.show)
                        }
                    )
                }

                is InMessage.OptionStatusesChanged -> JsonObject().apply {
                    // This event carries only a fixed type string, with no trackId and no payload.
                    addProperty("type", "OPTION_STATUSES_CHANGED_EVENT")
                }
            }
        }

    /**
     * Takes the base InMessage so that one helper serves both wallet types; any other type would
     * leave walletState null and take the unknown path below.
     */
    private fun serializeWalletStateMessage(src: InMessage): JsonElement {
        val walletState = when (src) {
            is InMessage.WalletStateMessage -> src.walletInfo
            is InMessage.WalletStateResponse -> src.walletInfo
            else -> null
        }
        return JsonObject().apply {
            addProperty("type", src.type)
            addProperty("trackId", src.trackId)

            // Missing wallet info or a null state yields the payload {state: unknown}; otherwise
            // the whole wallet info object is reflected, so its property names become the payload
            // keys.
            val walletStatePayload = if (walletState?.state == null) {
                JsonObject().apply {
                    addProperty("state", "unknown")
                }
            } else {
                // toJsonTree follows the injected gson's configuration, so field naming and
                // whether null fields appear depend on how that instance was built.
                gson.toJsonTree(walletState)
            }
            add(
                "payload",
                walletStatePayload
            )
        }
    }

    /**
     * defaultCard is always present: an object holding paymentMethodId when one is set, and JSON
     * null when it is null.
     */
    private fun serializeUserCardResponse(src: InMessage.UserCardResponse): JsonObject {
        return JsonObject().apply {
            addProperty("type", src.type)
            addProperty("trackId", src.trackId)
            add(
                "payload",
                JsonObject().apply {
                    add(
                        "defaultCard",
                        src.paymentMethodId
                            ?.let {
                                JsonObject().apply {
                                    addProperty("paymentMethodId", src.paymentMethodId)
                                }
                            } ?: JsonNull.INSTANCE
                    )
                }
            )
        }
    }

    private fun serializeLogoutResponse(src: InMessage.LogoutResponse): JsonObject {
        return JsonObject().apply {
            addProperty("type", src.type)
            addProperty("trackId", src.trackId)
            add(
                "payload",
                JsonObject().apply {
                    // If logoutStatus is LogoutStatus.CANCELED, the page gets status canceled;
                    // FAILED becomes failed.
                    addProperty("status", src.logoutStatus.name.lowercase())
                }
            )
        }
    }

    /**
     * Success sends state and traceId. Failure sends an exceptions array with one entry per
     * attempt, so two failed attempts give two objects, each with exception and traceId.
     */
    private fun serializeBankMessage(src: InMessage.BankStateMessage): JsonObject {
        return JsonObject().apply {
            addProperty("type", src.type)
            addProperty("trackId", src.trackId)
            add(
                "payload",
                when (src) {
                    is InMessage.BankStateMessage.Success -> JsonObject().apply {
                        addProperty("state", src.state)
                        addProperty("traceId", src.traceId)
                    }

                    is InMessage.BankStateMessage.Failure ->
                        JsonObject().apply {
                            add(
                                "exceptions",
                                JsonArray().apply {
                                    src.attempts
                                        .map {
                                            JsonObject().apply {
                                                // A Throwable's message may be null, which
                                                // addProperty writes as JSON null.
                                                addProperty("exception", it.ex.message)
                                                addProperty("traceId", it.traceId)
                                            }
                                        }
                                        .forEach { add(it) }
                                }
                            )
                        }
                }
            )
        }
    }

    /**
     * Only the SUBSCRIPTION case adds fields. Unlike the null-valued keys elsewhere in this class,
     * null offer texts and null trial or intro periods are left out entirely, while id,
     * commonPeriod and family are always written.
     */
    private fun InMessage.GetProductsResponse.ProductDetails.serialize(): JsonElement {

        // Builds {duration, prices}. A null prices list gives an empty array, and each price keeps
        // its amount key, which is set to JSON null when the value is null.
        fun serializePeriod(period: InMessage.GetProductsResponse.ProductDetails.Period): JsonElement {
            return JsonObject().apply {
                addProperty("duration", period.duration)
                add(
                    "prices",
                    JsonArray().apply {
                        period.prices?.forEach {
                            add(
                                JsonObject().apply {
                                    add(
                                        "amount",
                                        it.value?.let { amount -> JsonPrimitive(amount) } ?: JsonNull.INSTANCE
                                    )
                                    addProperty("currency", it.currency)
                                }
                            )
                        }
                    }
                )
            }
        }
        return JsonObject().let {

            // details holds the ProductDetails receiver, while it inside let is the JSON object
            // being filled.
            val details = this
            when (details.productType) {
                InMessage.GetProductsResponse.ProductDetails.Type.SUBSCRIPTION -> {
                    it.addProperty("productType", "subscription")
                    it.addProperty("id", details.id)
                    details.offerText?.let { text -> it.addProperty("offerText", text) }
                    details.offerSubText?.let { text -> it.addProperty("offerSubText", text) }
                    it.add("commonPeriod", serializePeriod(details.commonPeriod))
                    details.trialPeriod?.let { period -> it.add("trialPeriod", serializePeriod(period)) }
                    details.introPeriod?.let { period -> it.add("introPeriod", serializePeriod(period)) }
                    it.addProperty("family", details.family)
                }
            }

            // Returns the filled object; the cast only widens JsonObject to JsonElement.
            it
        } as JsonElement
    }
}
