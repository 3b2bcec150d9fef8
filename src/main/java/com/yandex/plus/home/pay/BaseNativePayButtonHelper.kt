/*
 * Chooses which offer of the current item the pay button shows, keeping the offer picked before
 * sign-in when the item still has it, and sends button and authorization analytics through the
 * stat objects built by subclasses. Subclasses supply offer extraction, offer comparison,
 * rendering and stat creation. Drawing happens only after onStart, onResume and a first
 * onItemChanged have all been called; until then selections are only stored and replayed once the
 * last flag is set.
 */
package com.yandex.plus.home.pay

import com.yandex.plus.core.account.UserState
import authorization.AuthorizationResult
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription.ButtonType
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription.PaymentMethod
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription.WidgetType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.PurchaseType
import com.yandex.plus.home.webview.bridge.toPurchaseType
import java.util.UUID
import kotlinx.coroutines.flow.StateFlow
import offers.ConfigProvider
import paybutton.ItemOffer
import paystat.PayAuthorizationStat
import paystat.PayButtonStat
import paystat.PayStat

internal abstract class BaseNativePayButtonHelper<I : ConfigProvider, O : Any> constructor(
    private val messageHandler: (InMessage) -> Unit,
    private val accountStateFlow: StateFlow<UserState>,
    private val payButtonStat: PayButtonStat,
    private val payAuthorizationStat: PayAuthorizationStat,
) {

    /**
     * Set by the first onItemChanged call that is not skipped; until then updateButton draws
     * nothing, so onStart and onResume alone cannot show a fallback.
     */
    private var isInitialized = false

    /**
     * Offers remembered while the user is signed out, consumed and cleared by the next
     * onItemChanged seen while signed in.
     */
    private var cachedOffers: List<O>? = null

    /**
     * Last item with its chosen offer, replayed by onStart and onResume; null when no item is
     * selected.
     */
    private var lastSelection: ItemOffer<I, O?>? = null

    private var isStarted = false

    private var isResumed = false

    protected var isInProgress: Boolean = false

    protected var sessionId: String? = null

    /**
     * Only the first call redraws; repeated calls leave the state unchanged.
     */
    fun onStart() {
        if (!isStarted) {
            isStarted = true
            lastSelection.run { updateButton(this?.item, this?.offer) }
        }
    }

    fun onResume() {
        if (!isResumed) {
            isResumed = true
            lastSelection.run { updateButton(this?.item, this?.offer) }
        }
    }

    fun onItemChanged(item: I?) {
        // An item equal to the current one is ignored, so the same item delivered twice draws
        // nothing and sends no shown stat.
        if (lastSelection?.item == item) return
        isInitialized = true

        val offers = when {
            item != null -> extractOffers(item)
            else -> emptyList()
        }

        val offer = when {
            // Signed in: if offers [A, B] were cached while signed out and the new item still
            // offers something equal to A, A stays selected and no shown stat is sent; otherwise
            // the first new offer is selected and reported as shown.
            accountStateFlow.value.isAuthorized() -> {
                // Keep the offer cached before authorization if the item still has it
                val selectedOffer = cachedOffers?.firstOrNull()
                cachedOffers = null
                if (selectedOffer != null && offers.any { isSameOffer(it, selectedOffer) }) {
                    selectedOffer
                } else {
                    // The selected offer changed, so any purchase flow for the previous one is no
                    // longer treated as in progress.
                    isInProgress = false
                    val newOffer = offers.firstOrNull()
                    createStat(item?.config, newOffer)?.let { payButtonStat.showShown(it) }
                    newOffer
                }
            }
            else -> {
                // Signed out: all offers are cached and the first is shown, with no shown stat.
                cachedOffers = offers
                offers.firstOrNull()
            }
        }

        val selection = item?.let { ItemOffer(it, offer) }
        lastSelection = selection
        updateButton(item, offer)
    }

    /**
     * Nothing is reported when the subclass cannot build a stat.
     */
    fun onAuthorizationResult(authorizationResult: AuthorizationResult) {
        val stat = createStat() ?: return
        when (authorizationResult) {
            is AuthorizationResult.Success -> payAuthorizationStat.onSuccess(stat)
            AuthorizationResult.Failure -> payAuthorizationStat.onFailure(stat)
            AuthorizationResult.ViewHolderCallbacks -> payAuthorizationStat.onCancel(stat)
        }
    }

    fun onButtonClick() {
        createStat()?.let { payButtonStat.sendClick(it) }
    }

    fun showPurchaseSuccess(
        purchaseType: PlusPaymentStat.PurchaseType? = null,
        paymentMethodId: String? = null,
    ) {
        createStat(
            purchaseType = purchaseType,
            paymentMethodId = paymentMethodId,
        )?.let { payButtonStat.sendPurchase(it) }
    }

    /**
     * Вызывает [InMessage.PurchaseProductClick] с указанием [PurchaseType], используя метод оплаты склейки
     * (значение [SubscriptionConfiguration.Subscription.widgetType] игнорируется).
     */
    fun sendPurchaseClick(subscriptionConfiguration: SubscriptionConfiguration) {
        // Uses the subscription's payment method only, so a WEB_WIDGET or HOST widget type does
        // not change the purchase type sent.
        val purchaseType = subscriptionConfiguration.subscription.paymentMethod.toPurchaseType()
        messageHandler(
            InMessage.PurchaseProductClick(
                sessionId,
                purchaseType,
                InMessage.PurchaseProductClick.Type.BUTTON
            )
        )
    }

    fun newRequestId(): String = UUID.randomUUID().toString()

    abstract fun isSameOffer(left: O, right: O): Boolean

    abstract fun extractOffers(item: I): List<O>

    fun updateButton(item: I?, offer: O?) {
        // All three flags are required; a skipped draw is redone later from lastSelection by
        // onStart or onResume.
        if (!isStarted || !isResumed || !isInitialized) return

        val config = item?.config
        // An item without a config, or no item, gets the fallback view instead of the pay button.
        if (item == null || config == null) {
            isInProgress = false
            showFallback(item, offer)
            return
        }

        showPayButton(item, config, offer)
    }

    abstract fun showPayButton(item: I, config: SubscriptionConfiguration, offer: O?)

    abstract fun showFallback(item: I?, offer: O?)

    abstract fun createStat(
        config: SubscriptionConfiguration? = null,
        offer: O? = null,
        purchaseType: PlusPaymentStat.PurchaseType? = null,
        paymentMethodId: String? = null,
    ): PayStat?

    enum class Reason { AUTO, FORCE, BUTTON }

    /**
     * Widget type has priority: WEB_WIDGET gives WEB and HOST gives HOST whatever the payment
     * method; otherwise NATIVE or IN_APP payment maps directly, and any other method gives null.
     */
    fun SubscriptionConfiguration.Subscription.toPurchaseType(): PurchaseType? {
        return if (widgetType == WidgetType.WEB_WIDGET) {
            PurchaseType.WEB
        } else if (widgetType == WidgetType.HOST) {
            PurchaseType.HOST
        } else {
            when (paymentMethod) {
                PaymentMethod.NATIVE -> PurchaseType.NATIVE
                PaymentMethod.IN_APP -> PurchaseType.INAPP
                else -> null
            }
        }
    }

    /**
     * A HOST widget gives HOST whatever the button type; otherwise NATIVE and WEB button types map
     * directly, and others give null.
     */
    fun SubscriptionConfiguration.Subscription.toButtonStat(): PlusPaymentStat.ButtonType? {
        return if (widgetType == WidgetType.HOST) {
            PlusPaymentStat.ButtonType.HOST
        } else {
            when (buttonType) {
                ButtonType.NATIVE -> PlusPaymentStat.ButtonType.NATIVE
                ButtonType.WEB -> PlusPaymentStat.ButtonType.WEB
                else -> null
            }
        }
    }
}
