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
import com.yandex.plus.home.webview.bridge.PurchaseErrorType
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
 * the purchase ended (PURCHASE_PRODUCT_RESULT). Without an offer the button hides. The page's own buy button's
 * request buys the same way ([purchaseProduct]), and its product list request is answered with the target's options
 * ([requestProducts]). The page's shown and tapped reports and the host's own payment are not answered here.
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
            val shown = products(targetId)?.firstOrNull()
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

    /** The target's purchase options that this device can buy, in the pay SDK's order; null when its offers fail. */
    private suspend fun products(target: String): List<SubscriptionProduct>? {
        val offers = try {
            payAdapter.getProductOffers(target, trace).offers
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return null
        }
        return offers.flatMap { offer ->
            offer.purchaseOptions.mapNotNull { option ->
                when (option.getVendorType()) {
                    VendorType.GOOGLE_PLAY -> SubscriptionProduct.InApp(offer, option, false)
                    VendorType.YANDEX -> SubscriptionProduct.Native(offer, option, false)
                    else -> null
                }
            }
        }
    }

    override fun onPayButtonClick() {
        val shown = product ?: return
        showLoading()
        val reason = PaymentStartReason.BUTTON
        trace.addOperation(
            if (shown is SubscriptionProduct.InApp) ProductNativePayButtonOperation.StartInAppPayment(shown, reason)
            else ProductNativePayButtonOperation.StartNativePayment(shown, reason)
        )
        buy(shown, PlusPaymentStat.ButtonType.NATIVE, false) { status, error ->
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

    /**
     * The page's own buy button asks for a product of its target (else of the home's): a card option with the product's
     * id is bought with a card whatever type the page names, else the named type's option with that id; the page is
     * told the purchase's end, or why none started (PURCHASE_PRODUCT_RESPONSE).
     */
    override fun purchaseProduct(outMessage: OutMessage.PurchaseProductRequest) {
        scope.launch {
            val products = products(outMessage.target ?: targetId).orEmpty()
            fun answer(status: PurchaseStatusType, errorType: PurchaseErrorType?) =
                sendMessage(InMessage.PurchaseProductResponse(outMessage.trackId, outMessage.purchaseType, status, errorType))
            val native = products.find { it is SubscriptionProduct.Native && it.productId == outMessage.productId }
            val kind = when {
                native != null || outMessage.purchaseType == PurchaseType.NATIVE -> SubscriptionProduct.Native::class
                outMessage.purchaseType == PurchaseType.INAPP -> SubscriptionProduct.InApp::class
                else -> {
                    trace.addOperation(ProductWebPayButtonOperation.InvalidPurchaseTypeError(outMessage.purchaseType))
                    answer(PurchaseStatusType.FAILURE, PurchaseErrorType.UNKNOWN_PURCHASE_TYPE)
                    return@launch
                }
            }
            val type = if (kind == SubscriptionProduct.InApp::class) PurchaseType.INAPP else PurchaseType.NATIVE
            val ofKind = products.filter { kind.isInstance(it) }
            val wanted = ofKind.find { it.productId == outMessage.productId }
            if (wanted == null) {
                if (ofKind.isEmpty()) {
                    trace.addOperation(ProductWebPayButtonOperation.NoProductsForPurchaseTypeError(products, type))
                    answer(PurchaseStatusType.FAILURE, PurchaseErrorType.NO_PRODUCTS_BY_TARGET)
                } else {
                    trace.addOperation(ProductWebPayButtonOperation.NoProductsWithProductIdError(products, type, outMessage.productId))
                    answer(PurchaseStatusType.FAILURE, PurchaseErrorType.NO_PRODUCT_BY_ID)
                }
                return@launch
            }
            trace.addOperation(
                if (wanted is SubscriptionProduct.InApp) ProductWebPayButtonOperation.StartInAppPayment(wanted)
                else ProductWebPayButtonOperation.StartNativePayment(wanted)
            )
            buy(wanted, PlusPaymentStat.ButtonType.WEB, outMessage.forceSelectCard) { status, _ -> answer(status, null) }
        }
    }

    /** Buys [shown] through its controller; [onEnd] hears on the main thread how it ended, with the error's name. */
    private fun buy(
        shown: SubscriptionProduct,
        buttonType: PlusPaymentStat.ButtonType,
        forceSelectCard: Boolean,
        onEnd: (PurchaseStatusType, String?) -> Unit,
    ) {
        val end = { status: PurchaseStatusType, error: String? -> scope.launch { onEnd(status, error) }; Unit }
        when (shown) {
            is SubscriptionProduct.InApp -> inAppPaymentController.startInAppPayment(
                source, buttonType, shown.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE,
                InAppPaymentListenerImpl({}) { result ->
                    when {
                        result is PurchaseResult.Success -> end(PurchaseStatusType.SUCCESS, null)
                        (result as PurchaseResult.Error).error == PlusPaySdkAdapter.GooglePlayError.CANCEL -> end(PurchaseStatusType.CANCEL, null)
                        else -> end(PurchaseStatusType.FAILURE, result.error?.name)
                    }
                },
                trace,
            )
            is SubscriptionProduct.Native -> nativePaymentController.startNativePaymentWithPaymentMethod(
                source, buttonType, shown.purchaseOption, CLIENT_FROM, targetId, CLIENT_PLACE, selectedCardId(), forceSelectCard,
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
                trace,
            )
        }
    }

    private fun SubscriptionProduct.purchaseType() = if (this is SubscriptionProduct.InApp) PurchaseType.INAPP else PurchaseType.NATIVE

    /** The page asks for the home target's products: each option this device can buy with its periods and prices. */
    override fun requestProducts(trackId: String?) {
        scope.launch {
            val products = products(targetId)
            if (products == null) {
                sendMessage(InMessage.GetProductsResponse.Error(trackId))
                return@launch
            }
            trace.addOperation(ProductWebPayButtonOperation.GetProductsResponse(SubscriptionInfo.HomeSubscriptionInfo(null, products, null)))
            sendMessage(InMessage.GetProductsResponse.Products(trackId, products.map { InMessage.GetProductsResponse.Product(it.details()) }))
        }
    }

    private fun SubscriptionProduct.details(): InMessage.GetProductsResponse.ProductDetails {
        // A period as ISO-8601 (P1M), its price as the page's one-price list.
        fun SubscriptionProduct.Period.toPage() = InMessage.GetProductsResponse.ProductDetails.Period(
            "P$num${type.name.first()}", price?.let { listOf(InMessage.GetProductsResponse.ProductDetails.Price(it.value, it.currency)) },
        )
        return InMessage.GetProductsResponse.ProductDetails(
            productId, InMessage.GetProductsResponse.ProductDetails.Type.SUBSCRIPTION, purchaseOption.getOfferText(),
            purchaseOption.getOfferSubText(), commonPeriod.toPage(), trialPeriod?.toPage(), introPeriod?.toPage(), offer.familySubscription,
        )
    }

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
