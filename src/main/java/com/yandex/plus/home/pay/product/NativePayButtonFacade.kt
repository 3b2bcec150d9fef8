package com.yandex.plus.home.pay.product

import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.pay.product.ProductNativePayButtonOperation.PaymentStartReason
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PurchaseStatusType
import com.yandex.plus.home.webview.bridge.PurchaseType
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.VendorType
import hostpay.HostPayProvider
import interactor.NativePurchaseResult
import interactor.PurchaseResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import nativepay.InAppPaymentController
import nativepay.NativePaymentController
import nativepay.NativePaymentListener
import nativepay.ThreeDsRequestHandler
import paybutton.NativePayButtonConfig
import paybutton.PayButtonConfig
import paybutton.PayButtonFacade
import paybutton.PayButtonFacadeFactory
import paymentcontrol.InAppPaymentListenerImpl
import router.ActionRouter

/** Builds the home page's native pay button over the pay SDK and the home's payment controllers. */
internal class NativePayButtonFacadeFactory(
    private val payAdapter: PlusPaySdkAdapter,
    private val inAppPaymentController: InAppPaymentController,
    private val nativePaymentController: NativePaymentController,
    private val selectedCardId: () -> String?,
    private val mainDispatcher: CoroutineDispatcher,
) : PayButtonFacadeFactory {
    override fun create(
        sessionId: String, targetId: String, source: PlusPaymentStat.Source, sendMessage: (InMessage) -> Unit,
        showPayButton: (PayButtonConfig) -> Unit, hidePayButton: () -> Unit, showPayError: (PayError) -> Unit,
        showLoading: () -> Unit, actionRouter: ActionRouter, trace: PaymentTrace, hostPayProvider: () -> HostPayProvider,
        hideLoading: () -> Unit,
    ): PayButtonFacade = NativePayButtonFacade(
        targetId, source, payAdapter, inAppPaymentController, nativePaymentController, selectedCardId, sendMessage,
        showPayButton, hidePayButton, showPayError, showLoading, hideLoading, trace, mainDispatcher,
    )
}

/**
 * The page's native pay button: when the page asks for it, the button shows the target's first offer that this
 * device can buy (a Google Play option as an in-app purchase, a card option as a native one); a tap buys it through
 * the pay SDK (a card payment with the host's selected card, else the card chosen first), and the page is told how
 * the purchase ended (PURCHASE_PRODUCT_RESULT). Without an offer the button hides.
 */
internal class NativePayButtonFacade(
    private val targetId: String,
    private val source: PlusPaymentStat.Source,
    private val payAdapter: PlusPaySdkAdapter,
    private val inAppPaymentController: InAppPaymentController,
    private val nativePaymentController: NativePaymentController,
    private val selectedCardId: () -> String?,
    private val sendMessage: (InMessage) -> Unit,
    private val showPayButton: (PayButtonConfig) -> Unit,
    private val hidePayButton: () -> Unit,
    private val showPayError: (PayError) -> Unit,
    private val showLoading: () -> Unit,
    private val hideLoading: () -> Unit,
    private val trace: PaymentTrace,
    mainDispatcher: CoroutineDispatcher,
) : PayButtonFacade {

    private val scope = CoroutineScope(SupervisorJob() + mainDispatcher)

    /** The offer the button shows; null while it shows none. */
    private var product: SubscriptionProduct? = null

    override fun updatePayButton() {
        scope.launch {
            val offers = try {
                payAdapter.getProductOffers(targetId, trace).offers
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            val shown = offers.firstNotNullOfOrNull { offer ->
                offer.purchaseOptions.firstNotNullOfOrNull { option ->
                    when (option.getVendorType()) {
                        VendorType.GOOGLE_PLAY -> SubscriptionProduct.InApp(offer, option, false)
                        VendorType.YANDEX -> SubscriptionProduct.Native(offer, option, false)
                        else -> null
                    }
                }
            }
            product = shown
            if (shown == null) {
                hidePayButton()
                return@launch
            }
            val info = SubscriptionInfo.HomeSubscriptionInfo(null, listOf(shown), null)
            trace.addOperation(ProductNativePayButtonOperation.ShowNativeButton(info, shown.purchaseType()))
            val price = shown.purchaseOption.getRegularPrice()
            showPayButton(NativePayButtonConfig(shown.purchaseOption.getOfferText() ?: "${price.amount} ${price.currency}"))
        }
    }

    override fun onPayButtonClick() {
        val shown = product ?: return
        showLoading()
        when (shown) {
            is SubscriptionProduct.InApp -> {
                trace.addOperation(ProductNativePayButtonOperation.StartInAppPayment(shown, PaymentStartReason.BUTTON))
                val listener = InAppPaymentListenerImpl({}) { result ->
                    when {
                        result is PurchaseResult.Success -> finish(shown, PurchaseStatusType.SUCCESS, null)
                        (result as PurchaseResult.Error).error == PlusPaySdkAdapter.GooglePlayError.CANCEL ->
                            finish(shown, PurchaseStatusType.CANCEL, null)
                        else -> finish(shown, PurchaseStatusType.FAILURE, result.error?.name)
                    }
                }
                inAppPaymentController.startInAppPayment(
                    source, PlusPaymentStat.ButtonType.NATIVE, shown.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE, listener, trace,
                )
            }
            is SubscriptionProduct.Native -> {
                trace.addOperation(ProductNativePayButtonOperation.StartNativePayment(shown, PaymentStartReason.BUTTON))
                nativePaymentController.startNativePaymentWithPaymentMethod(
                    source, PlusPaymentStat.ButtonType.NATIVE, shown.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE,
                    selectedCardId(), false, NoThreeDsPage, NativeListener(shown), trace,
                )
            }
        }
    }

    private inner class NativeListener(private val shown: SubscriptionProduct) : NativePaymentListener {
        override fun onSelectCardResult(result: PlusSelectPaymentMethodState) {
            when (result) {
                is PlusSelectPaymentMethodState.Cancel -> finish(shown, PurchaseStatusType.CANCEL, null)
                is PlusSelectPaymentMethodState.Error -> finish(shown, PurchaseStatusType.FAILURE, null)
                else -> Unit
            }
        }

        override fun onNativePaymentStarted() = Unit

        override fun onPurchaseResult(result: NativePurchaseResult) = when (result) {
            NativePurchaseResult.Success -> finish(shown, PurchaseStatusType.SUCCESS, null)
            is NativePurchaseResult.Error -> finish(shown, PurchaseStatusType.FAILURE, result.reason.message)
        }
    }

    /** Ends the purchase on the main thread: the button's loading ends, the trace and the page learn the result. */
    private fun finish(shown: SubscriptionProduct, status: PurchaseStatusType, error: String?) {
        scope.launch {
            hideLoading()
            val type = shown.purchaseType()
            when (status) {
                PurchaseStatusType.SUCCESS -> trace.addOperation(ProductNativePayButtonOperation.PaymentSuccess(shown, type))
                PurchaseStatusType.CANCEL -> trace.addOperation(ProductNativePayButtonOperation.PaymentCancelled(shown, type))
                PurchaseStatusType.FAILURE -> {
                    trace.addOperation(ProductNativePayButtonOperation.PaymentError(shown, type, PayError.PURCHASE_FAILED))
                    showPayError(PayError.PURCHASE_FAILED)
                }
            }
            sendMessage(InMessage.PurchaseProductResult(null, type, status, error))
            if (status == PurchaseStatusType.SUCCESS) hidePayButton()
        }
    }

    private fun SubscriptionProduct.purchaseType() = if (this is SubscriptionProduct.InApp) PurchaseType.INAPP else PurchaseType.NATIVE

    override fun purchaseProduct(outMessage: OutMessage.PurchaseProductRequest) = Unit
    override fun requestProducts(trackId: String?) = Unit
    override fun onPurchaseButtonShown(purchaseType: PlusPaymentStat.PurchaseType) = Unit
    override fun onSubscriptionTapped() = Unit
    override fun onWebViewReady() = Unit
    override fun refresh(pageTag: String, pageId: Long) = Unit
    override fun onPaymentCompleted() = Unit
    override fun onPaymentCancelled() = Unit

    override fun onClose() {
        inAppPaymentController.cancelPayment()
        nativePaymentController.cancelNativePayment()
        scope.cancel()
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
