/*
 * Defines a closed set of bridge messages, each fixing a `type` string and exposing an optional
 * `trackId`. Some subtypes take `trackId` from the constructor, while event-style ones set it to
 * null themselves. Two nested sealed groups, bank state and product lists, sort related messages
 * into one family. Several `toString` overrides print `<private>` in place of wallet or bank-state
 * contents, and some relabel fields in their output.
 */
package com.yandex.plus.home.webview.bridge

import com.yandex.plus.home.api.banksdk.wallet.WalletInfo

import java.math.BigDecimal

import com.yandex.plus.home.bankstate.Attempt

public sealed class InMessage {

    /**
     * Works as the discriminator, but it is not unique per subclass:
     * `GetProductsResponse.Products` and `GetProductsResponse.Error` both use
     * "GET_PRODUCTS_RESPONSE", so only the class tells them apart.
     */
    public abstract val type: String
    /**
     * The wallet messages narrow this to non-null `String`. `OptionStatusesChanged`,
     * `StoryIsVisibleEvent` and `PurchaseProductButtonStatus` always return null.
     */
    public abstract val trackId: String?

    public object OptionStatusesChanged : InMessage() {
        // Kept as a `const` so the value can be read without an instance; `type` returns the same
        // string.
        public const val TYPE: String = "OPTION_STATUSES_CHANGED_EVENT"
        override val trackId: String? = null
        override val type: String = TYPE
    }

    /**
     * The data class generates equality from constructor properties only, so two instances are
     * equal when `controlType` and `navigationType` match. The body-declared `type` and `trackId`
     * do not count.
     */
    public data class StoryIsVisibleEvent(
        public val controlType: MiniStoryControlType,
        public val navigationType: StoryNavigationType
    ) : InMessage() {
        override val trackId: String? = null
        override val type: String = "STORY_IS_VISIBLE"

        /**
         * Prints `navigationType` under the label `type`, so the output does not show the
         * "STORY_IS_VISIBLE" string.
         */
        override fun toString(): String =
            "StoryIsVisibleEvent(trackId=$trackId, controlType=$controlType, type=$navigationType)"

        public enum class StoryNavigationType {
            NEXT, PREV, UNDEFINED
        }

        public enum class MiniStoryControlType {
            SWIPE, TAP
        }
    }

    public data class OptionStatusResponse(
        override val trackId: String?,
        public val optionId: String,
        public val currentStatus: Boolean?,
        public val disabled: Boolean,
        public val show: Boolean
    ) : InMessage() {
        override val type: String = "OPTION_RESPONSE"
    }

    public data class ChangeOptionStatusResponse(
        override val trackId: String?,
        public val optionId: String,
        public val currentStatus: Boolean?,
        public val disabled: Boolean,
        public val show: Boolean,
        public val errorMessage: String?
    ) : InMessage() {
        override val type: String = "CHANGE_OPTION_STATUS_RESPONSE"
    }

    public data class UserCardResponse(
        override val trackId: String?,
        public val paymentMethodId: String?
    ) : InMessage() {
        /**
         * A getter that returns the literal on each access, rather than a stored field; as a body
         * property it stays out of `equals`, `hashCode` and `copy`.
         */
        override val type: String
            get() = "USER_CARDS_RESPONSE"
    }

    public data class LogoutResponse(
        override val trackId: String?,
        public val logoutStatus: LogoutStatus
    ) : InMessage() {
        override val type: String
            get() = "LOG_OUT_RESPONSE"
    }

    /**
     * `trackId` is non-null here, so this message cannot be built without one.
     */
    public data class WalletStateMessage(
        override val trackId: String,
        public val walletInfo: WalletInfo
    ) : InMessage() {
        override val type: String = "WALLET_STATE"

        // walletInfo is not printed.
        override fun toString(): String =
            "WalletStateMessage(trackId=$trackId, type=$type, walletInfo=<private>)"
    }

    public data class WalletStateResponse(
        override val trackId: String,
        public val walletInfo: WalletInfo
    ) : InMessage() {
        override val type: String = "WALLET_STATE_RESPONSE"

        // walletInfo is not printed.
        override fun toString(): String =
            "WalletStateResponse(trackId=$trackId, type=$type, walletInfo=<private>)"
    }

    public data class BroadcastEvent(
        override val trackId: String?,
        public val data: BroadcastData
    ) : InMessage() {

        override val type: String = "BROADCAST_EVENT"

        public data class BroadcastData(
            public val event: String?,
            public val params: String?
        )
    }

    /**
     * No `type` is fixed at this level; each instance supplies its own, so bank-state messages of
     * different type strings share these classes.
     */
    public sealed class BankStateMessage : InMessage() {

        /**
         * The constructor is internal and all fields are mutable. `type`, `traceId` and `state`
         * are `lateinit`, so they must be assigned before `equals`, `hashCode` or `toString` run,
         * or the read throws `UninitializedPropertyAccessException`.
         */
        public class Success internal constructor() : BankStateMessage() {
            override var trackId: String? = null
            override lateinit var type: String

            public lateinit var traceId: String
            public lateinit var state: String

            /**
             * Written by hand because this is not a data class; it compares the same four fields
             * that `hashCode` mixes, keeping the two consistent.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Success) return false
                if (trackId != other.trackId) return false
                if (type != other.type) return false
                if (traceId != other.traceId) return false
                if (state != other.state) return false
                return true
            }

            override fun hashCode(): Int {
                // A null `trackId` contributes 0. Each later field is added after multiplying by
                // 31, so with null `trackId` the result is ((type·31 + traceId)·31 + state) in
                // hash terms, with Int overflow wrapping silently.
                var result = trackId?.hashCode() ?: 0
                result = result * 31 + type.hashCode()
                result = result * 31 + traceId.hashCode()
                result = result * 31 + state.hashCode()
                return result
            }

            // state is not printed.
            override fun toString(): String =
                "Success(trackId=$trackId, type=$type, traceId=$traceId, state=<private>)"
        }

        /**
         * Unlike `Success`, this is immutable and its caller-chosen `type` takes part in the
         * generated equality, together with the attempt list.
         */
        public data class Failure(
            override val trackId: String?,
            override val type: String,
            public val attempts: List<Attempt>
        ) : BankStateMessage() {
            /**
             * Labels the type string `messageType` in the output, unlike the other messages.
             */
            override fun toString(): String =
                "Failure(trackId=$trackId, messageType=$type, attempts=$attempts)"
        }
    }

    public data class PurchaseProductButtonStatus(
        public val purchaseType: PurchaseType,
        public val status: PurchaseStatusType,
        public val errorType: PurchaseErrorType?
    ) : InMessage() {
        override val type: String = "PURCHASE_PRODUCT_BUTTON_STATUS"
        override val trackId: String? = null

        /**
         * `trackId` is always null here, so the output always reads `trackId=null`.
         */
        override fun toString(): String =
            "PurchaseProductButtonStatus(trackId=$trackId, purchaseType=$purchaseType, status=$status, errorType=$errorType)"
    }

    public data class PurchaseProductResponse(
        override val trackId: String?,
        public val purchaseType: PurchaseType,
        public val status: PurchaseStatusType,
        public val errorType: PurchaseErrorType?
    ) : InMessage() {
        override val type: String = "PURCHASE_PRODUCT_RESPONSE"
    }

    /**
     * `errorType` is a plain `String?` here, not the `PurchaseErrorType?` used by the
     * button-status and response messages.
     */
    public data class PurchaseProductResult(
        override val trackId: String?,
        public val purchaseType: PurchaseType,
        public val status: PurchaseStatusType,
        public val errorType: String?
    ) : InMessage() {
        override val type: String = "PURCHASE_PRODUCT_RESULT"
    }

    public data class PurchaseProductClick(
        override val trackId: String?,
        public val purchaseType: PurchaseType,
        public val clickType: Type
    ) : InMessage() {
        override val type: String = "PURCHASE_PRODUCT_CLICK"

        /**
         * Prints `clickType` under the label `type`, so the "PURCHASE_PRODUCT_CLICK" string does
         * not appear.
         */
        override fun toString(): String =
            "PurchaseProductClick(trackId=$trackId, purchaseType=$purchaseType, type=$clickType)"

        public enum class Type { BUTTON, CARD }
    }

    public data class PurchaseChoseCardResponse(
        override val trackId: String?,
        public val purchaseType: PurchaseType,
        public val status: PurchaseStatusType,
        public val errorType: PurchaseErrorType?
    ) : InMessage() {
        override val type: String = "PURCHASE_CHOSE_CARD_RESPONSE"
    }

    public data class PurchaseProductAutoStart(
        override val trackId: String?,
        public val purchaseType: PurchaseType,
        public val offerType: OfferType
    ) : InMessage() {
        override val type: String = "PURCHASE_PRODUCT_AUTOSTART"

        public enum class OfferType { COMPOSITE, OPTION, TARIFF }
    }

    public sealed class GetProductsResponse : InMessage() {

        public data class Products(
            override val trackId: String?,
            public val products: List<Product>
        ) : GetProductsResponse() {
            override val type: String = "GET_PRODUCTS_RESPONSE"
        }

        /**
         * Carries no payload beyond `trackId`; it shares its `type` with `Products`, so the
         * subclass is what marks the failure.
         */
        public data class Error(
            override val trackId: String?
        ) : GetProductsResponse() {
            override val type: String = "GET_PRODUCTS_RESPONSE"
        }

        public data class Product(
            public val productDetails: ProductDetails
        ) {
            /**
             * Always true and declared in the body, so the generated `equals` ignores it. The
             * custom `hashCode` adds a constant, 1·31 + productDetails.hashCode(), which keeps
             * equal products hashing equally.
             */
            public val available: Boolean = true

            override fun hashCode(): Int = (if (available) 1 else 0) * 31 + productDetails.hashCode()

            override fun toString(): String =
                "Product(available=$available, productDetails=$productDetails)"
        }

        public data class ProductDetails(
            public val id: String,
            public val productType: Type,
            public val offerText: String?,
            public val offerSubText: String?,
            public val commonPeriod: Period,
            public val trialPeriod: Period?,
            public val introPeriod: Period?,
            public val family: Boolean
        ) {

            public enum class Type { SUBSCRIPTION }

            /**
             * `duration` is an opaque string that is not parsed here. `prices` may be null as well
             * as empty, and the two compare as different values.
             */
            public data class Period(
                public val duration: String,
                public val prices: List<Price>?
            )

            public data class Price(
                public val value: BigDecimal,
                public val currency: String
            )
        }
    }
}
