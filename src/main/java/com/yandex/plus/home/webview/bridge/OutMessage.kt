/*
 * Defines a closed, immutable set of message kinds as a sealed hierarchy, so a `when` over an
 * `OutMessage` can be exhaustive without an `else` branch. Each kind is a data class or object
 * carrying an optional `trackId` plus its own payload. Nested enums and small value classes
 * describe payload details. `PresentationOptions` is shared by `OpenUrl` and `OpenSmart`. Only
 * `StoryUrl` carries Gson field-name annotations for JSON mapping.
 */
package com.yandex.plus.home.webview.bridge

import android.net.Uri
import com.yandex.plus.home.webview.WebViewOpenFormat
import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType
import com.google.gson.annotations.SerializedName as JsonName

sealed class OutMessage {

    /**
     * Every subclass overrides this. Because the data classes compare all constructor properties,
     * two messages with the same payload but different `trackId` values are not equal.
     */
    abstract val trackId: String?

    data class CloseCurrentWebView(override val trackId: String?) : OutMessage()

    data class ReadyForMessaging(override val trackId: String?) : OutMessage()

    data class Ready(override val trackId: String?) : OutMessage()

    data class UserTappedSubscription(override val trackId: String?) : OutMessage()

    data class OptionStatusRequest(override val trackId: String?, val optionId: String) : OutMessage()

    data class ChangeOptionStatusRequest(
        override val trackId: String?,
        val optionId: String,
        val newStatus: Boolean
    ) : OutMessage()

    data class UserBoughtSubscription(override val trackId: String?, val productId: String) : OutMessage()

    data class UserCardRequest(override val trackId: String?) : OutMessage()

    data class NeedAuthorization(
        override val trackId: String?,
        val reason: Reason,
        val callbackUrl: String
    ) : OutMessage() {

        enum class Reason {
            AUTHORIZATION_ACTION,
            EXPIRED
        }
    }

    data class LogoutRequest(override val trackId: String?) : OutMessage()

    data class CriticalError(override val trackId: String?, val message: String) : OutMessage()

    /**
     * A singleton object, so all `Unknown` values are the same instance and compare equal by
     * identity.
     */
    object Unknown : OutMessage() {

        /**
         * Objects get no generated data-class `toString`, so without this override logging would
         * show the class name with a hash suffix.
         */
        override fun toString(): String = "Unknown"

        override val trackId: String? = null
    }

    data class SendBroadcastEvent(override val trackId: String?, val data: SendBroadcastData) : OutMessage() {

        /**
         * All three fields are nullable, so a broadcast with a missing id, event or params can
         * still be represented.
         */
        data class SendBroadcastData(val id: String?, val event: String?, val params: String?)
    }

    data class WalletStateRequest(override val trackId: String?) : OutMessage()

    data class WalletStateReceived(override val trackId: String?) : OutMessage()

    data class WalletActionAuthorize(override val trackId: String?) : OutMessage()

    data class WalletActionProfile(override val trackId: String?) : OutMessage()

    data class WalletActionAddFunds(override val trackId: String?) : OutMessage()

    data class BankStateRequest(override val trackId: String?) : OutMessage()

    data class BankStateReceived(override val trackId: String?) : OutMessage()

    data class BankParamsUpdate(
        override val trackId: String?,
        val requestParams: String
    ) : OutMessage()

    data class ShowServiceInfo(override val trackId: String?, val message: String?) : OutMessage()

    data class SendMetricsEvent(
        override val trackId: String?,
        val eventName: String,
        val eventValue: String
    ) : OutMessage()

    data class GetProductsRequest(override val trackId: String?) : OutMessage()

    data class PurchaseButtonShown(
        override val trackId: String?,
        val purchaseType: PurchaseType,
        val productId: String
    ) : OutMessage()

    data class PurchaseProductRequest(
        override val trackId: String?,
        val purchaseType: PurchaseType,
        val productId: String,
        val target: String?,
        val forceSelectCard: Boolean
    ) : OutMessage()

    data class ShowPurchaseButton(override val trackId: String?) : OutMessage()

    /**
     * `targets` is a `Set`, so a repeated target is held only once. An empty set is also allowed.
     */
    data class UpdateTargetsState(
        override val trackId: String?,
        val targets: Set<Target>
    ) : OutMessage() {

        enum class Target {
            ALL, PLUS_POINTS, BANK_STATE, FAMILY, PAYMENT_CONFIGURATION, PLAQUE, DAILY
        }
    }

    /**
     * `offerType` reuses the type nested in `InMessage`, so both message directions share one set
     * of values. It is null when no offer type applies.
     */
    data class SuccessScreenShown(
        override val trackId: String?,
        val offerType: InMessage.PurchaseProductAutoStart.OfferType?
    ) : OutMessage()

    data class SuccessScreenButtonTapped(
        override val trackId: String?,
        val offerType: InMessage.PurchaseProductAutoStart.OfferType?
    ) : OutMessage()

    /**
     * Unlike `OpenSmart`, which keeps `url` as a nullable `String`, this holds an already built
     * `Uri`. `openType` and `needAuth` may be null.
     */
    data class OpenUrl(
        override val trackId: String?,
        val url: Uri,
        val urlType: UrlType,
        val openType: OpenType?,
        val needAuth: Boolean?,
        val options: PresentationOptions
    ) : OutMessage() {

        enum class UrlType {
            DEEPLINK, WEBLINK
        }

        enum class OpenType {
            IN,
            OUT
        }
    }

    data class OpenSmart(
        override val trackId: String?,
        val url: String?,
        val broadcastId: String?,
        val options: PresentationOptions
    ) : OutMessage()

    data class OpenStories(
        override val trackId: String?,
        val url: String,
        val data: String?,
        val storyId: String?,
    ) : OutMessage()

    data class ShowNextStoryEvent(override val trackId: String?) : OutMessage()
    data class ShowPrevStoryEvent(override val trackId: String?) : OutMessage()
    data class MiniStoryIsShownEvent(
        override val trackId: String?,
        val type: MiniStoryNavigationType?,
        val id: String,
    ) : OutMessage() {
        enum class MiniStoryNavigationType {
            NEXT, PREV,
        }
    }

    data class MiniStoryIsReadyEvent(override val trackId: String?) : OutMessage()
    data class OpenStoriesList(
        override val trackId: String?,
        val urls: List<StoryUrl>,
    ) : OutMessage() {
        data class StoryUrl(
            @field:JsonName("url") val url: String,
            @field:JsonName("active") val active: Boolean,
            @field:JsonName("data") val data: String?,
            @field:JsonName("id") val storyId: String?,
        ) {
            /**
             * This is recomputed on each read from `url` and is not stored. Equal URL strings
             * always give equal values, because `String.hashCode` is defined by the Java spec.
             * Different URLs can still collide.
             */
            val urlHashCode: Int
                get() = url.hashCode()
        }
    }

    data class OpenNativeSharing(
        override val trackId: String?,
        val title: String?,
        val text: String,
        val mimeType: String
    ) : OutMessage()

    data class CloseStories(override val trackId: String?) : OutMessage()

    /**
     * All five options are nullable, so a message can leave any presentation choice unset.
     */
    data class PresentationOptions(val header: Header?, val openFormat: WebViewOpenFormat?, val modalHeight: ModalHeight?, val shadowAlpha: Int?, val disableClose: Boolean?) {

        data class Header(val showNavigationBar: Boolean, val showDash: Boolean, val navigationType: ToolbarNavigationType)

        /**
         * `value` is read together with `type`. No range is checked here, so a `PERCENT` height of
         * 150 is held as given.
         */
        data class ModalHeight(val type: Type, val value: Int) {

            enum class Type {
                PERCENT, FIXED
            }
        }
    }
}
