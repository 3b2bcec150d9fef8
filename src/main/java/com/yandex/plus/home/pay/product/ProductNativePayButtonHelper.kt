package com.yandex.plus.home.pay.product

import auth.AuthorizationResult
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.pay.product.ProductNativePayButtonOperation.PaymentStartReason
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.PurchaseStatusType
import com.yandex.plus.home.webview.bridge.PurchaseType
import com.yandex.plus.home.webview.bridge.toPurchaseType
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import interactor.NativePurchaseResult
import interactor.PurchaseResult
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import nativepay.NativePaymentListener
import nativepay.ThreeDsRequestHandler
import paybutton.NativePayButtonConfig
import paybutton.PayButtonConfig
import paymentcontrol.InAppPaymentListenerImpl
import tracing.PayTraceLogger

/**
 * The page's native pay button: it shows the first product of the subscription the home offers (its offer's text,
 * else its price) while the offer's configuration is known; a tap buys it through the pay SDK (a Google Play option
 * in the app, a card option with the host's selected card, else the card chosen first), and the page is told how the
 * purchase ended (PURCHASE_PRODUCT_RESULT). A bought subscription hides the button.
 */
internal class ProductNativePayButtonHelper(
    private val source: PlusPaymentStat.Source,
    private val targetId: String,
    private val inAppPaymentController: InAppPaymentController,
    private val nativePaymentController: NativePaymentController,
    private val selectedCardId: () -> String?,
    private val sendMessage: (InMessage) -> Unit,
    showPayButton: (PayButtonConfig) -> Unit,
    private val hidePayButton: () -> Unit,
    private val showPayError: (PayError) -> Unit,
    private val showLoading: () -> Unit,
    private val hideLoading: () -> Unit,
    val payTrace: PaymentTrace,
    val traceLogger: PayTraceLogger,
    private val scope: CoroutineScope,
) {

    /** The subscription the button shows and the product a tap buys. */
    data class SubscriptionState(val subscriptionInfo: SubscriptionInfo, val product: SubscriptionProduct?)

    fun interface StateListener {
        fun onStateChanged(state: PayButtonConfig)
    }

    var subscriptionState: SubscriptionState? = null
        private set

    var sessionId: String? = null

    /** The home page signs the user in itself before it asks for the button, so no tap waits for a sign-in. */
    val purchaseAfterAuthorization = false

    var onCloseRequest: (() -> Unit)? = null

    val stateListener = StateListener(showPayButton)

    val paymentController = PaymentController()

    val paymentObserver = PaymentObserver()

    fun generateSessionId(): String = UUID.randomUUID().toString()

    fun updateSubscriptionInfo(subscriptionInfo: SubscriptionInfo) {
        val product = subscriptionInfo.products.firstOrNull()
        subscriptionState = SubscriptionState(subscriptionInfo, product)
        val config = subscriptionInfo.config
        val state = createButtonState()
        when {
            config == null -> payTrace.addOperation(ProductNativePayButtonOperation.NoSubscriptionConfigurationError(subscriptionInfo))
            product == null -> payTrace.addOperation(
                ProductNativePayButtonOperation.NoActualProductError(subscriptionInfo, config.subscription.paymentMethod.toPurchaseType())
            )
            state != null -> {
                payTrace.addOperation(ProductNativePayButtonOperation.ShowNativeButton(subscriptionInfo, product.purchaseType()))
                stateListener.onStateChanged(state)
                return
            }
        }
        hidePayButton()
    }

    /** The button as it shows the product: null while there is no product or no configuration. */
    fun createButtonState(): PayButtonConfig? {
        val state = subscriptionState ?: return null
        val product = state.product ?: return null
        state.subscriptionInfo.config ?: return null
        val price = product.purchaseOption.getRegularPrice()
        return NativePayButtonConfig(product.purchaseOption.getOfferText() ?: "${price.amount} ${price.currency}")
    }

    fun onPayButtonShown() {
        PlusSdkLogger.debug(PlusLogTag.SUBSCRIPTION, "Pay button shown, session=$sessionId")
    }

    fun onNativePayClick() = payShown(forceSelectCard = false)

    fun onChooseCardClick() = payShown(forceSelectCard = true)

    private fun payShown(forceSelectCard: Boolean) {
        val state = subscriptionState ?: return
        val config = state.subscriptionInfo.config ?: return
        startPayment(config, state.product ?: return, PaymentStartReason.BUTTON, forceSelectCard)
    }

    fun onPurchaseDismissed() {
        paymentController.release()
        hideLoading()
    }

    fun onPurchaseStatus(purchaseStatus: PlusPaymentStat.PurchaseType?, error: String?) {
        PlusSdkLogger.info(PlusLogTag.SUBSCRIPTION, "Purchase status=$purchaseStatus error=$error")
    }

    fun saveAuthorizationResult(authorizationResult: AuthorizationResult) {
        PlusSdkLogger.info(PlusLogTag.SUBSCRIPTION, "Authorization result=$authorizationResult")
    }

    /**
     * Buys [product] the way [config] pays for it (a product of another kind is not bought), with the loading shown
     * until it ends; the page hears the end with the session id.
     */
    fun startPayment(
        config: SubscriptionConfiguration,
        product: SubscriptionProduct,
        reason: PaymentStartReason,
        forceSelectCard: Boolean = false,
    ) {
        val type = product.purchaseType()
        val expected = config.subscription.paymentMethod.toPurchaseType()
        if (expected != type) {
            payTrace.addOperation(ProductNativePayButtonOperation.InvalidProductTypeError(expected, product))
            return
        }
        payTrace.addOperation(
            if (product is SubscriptionProduct.InApp) ProductNativePayButtonOperation.StartInAppPayment(product, reason)
            else ProductNativePayButtonOperation.StartNativePayment(product, reason)
        )
        showLoading()
        buy(product, PlusPaymentStat.ButtonType.NATIVE, forceSelectCard) { status, error ->
            hideLoading()
            when (status) {
                PurchaseStatusType.SUCCESS -> payTrace.addOperation(ProductNativePayButtonOperation.PaymentSuccess(product, type))
                PurchaseStatusType.CANCEL -> payTrace.addOperation(ProductNativePayButtonOperation.PaymentCancelled(product, type))
                PurchaseStatusType.FAILURE -> {
                    payTrace.addOperation(ProductNativePayButtonOperation.PaymentError(product, type, PayError.PURCHASE_FAILED))
                    showPayError(PayError.PURCHASE_FAILED)
                }
            }
            sendMessage(InMessage.PurchaseProductResult(sessionId, type, status, error))
            if (status == PurchaseStatusType.SUCCESS) hidePayButton()
        }
    }

    /**
     * Buys [product] through its controller; [onEnd] hears on the main thread how it ended, with the error's name,
     * unless the button stopped observing payments.
     */
    fun buy(
        product: SubscriptionProduct,
        buttonType: PlusPaymentStat.ButtonType,
        forceSelectCard: Boolean,
        onEnd: (PurchaseStatusType, String?) -> Unit,
    ) {
        val end = { status: PurchaseStatusType, error: String? ->
            scope.launch { if (paymentObserver.isSubscribed) onEnd(status, error) }
            Unit
        }
        when (product) {
            is SubscriptionProduct.InApp -> inAppPaymentController.startInAppPayment(
                source, buttonType, product.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE,
                InAppPaymentListenerImpl({}) { result ->
                    when {
                        result is PurchaseResult.Success -> end(PurchaseStatusType.SUCCESS, null)
                        (result as PurchaseResult.Error).error == PlusPaySdkAdapter.GooglePlayError.CANCEL -> end(PurchaseStatusType.CANCEL, null)
                        else -> end(PurchaseStatusType.FAILURE, result.error?.name)
                    }
                },
                payTrace,
            )
            is SubscriptionProduct.Native -> nativePaymentController.startNativePaymentWithPaymentMethod(
                source, buttonType, product.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE, selectedCardId(), forceSelectCard,
                NoThreeDsPage,
                object : NativePaymentListener {
                    override fun onSelectCardResult(result: PlusSelectPaymentMethodState) = when (result) {
                        is PlusSelectPaymentMethodState.Cancel -> end(PurchaseStatusType.CANCEL, null)
                        is PlusSelectPaymentMethodState.Error -> end(PurchaseStatusType.FAILURE, null)
                        else -> Unit
                    }

                    override fun onNativePaymentStarted() = Unit

                    override fun onPurchaseResult(result: NativePurchaseResult) = when (result) {
                        NativePurchaseResult.Success -> end(PurchaseStatusType.SUCCESS, null)
                        is NativePurchaseResult.Error -> end(PurchaseStatusType.FAILURE, result.reason.message)
                    }
                },
                payTrace,
            )
        }
    }

    /** Cancels the payments the button started. */
    inner class PaymentController {
        fun release() {
            inAppPaymentController.cancelPayment()
            nativePaymentController.cancelNativePayment()
        }
    }

    /** Whether the button still hears how its payments end. */
    class PaymentObserver {
        var isSubscribed = true
            private set

        fun unsubscribe() {
            isSubscribed = false
        }
    }

    /** The home page opens no 3-D Secure page of its own: the card payment's invoice waits for it elsewhere. */
    private object NoThreeDsPage : ThreeDsRequestHandler {
        override fun show3dsRequest(url: String) = Unit
        override fun hide3dsRequest() = Unit
    }

    private companion object {
        const val CLIENT_FROM = "plus_home"
        const val CLIENT_PLACE = "native_pay_button"
    }
}

internal fun SubscriptionProduct.purchaseType() = if (this is SubscriptionProduct.InApp) PurchaseType.INAPP else PurchaseType.NATIVE
