/*
 * Connects a pay-button interface to two helpers: one for the native pay button and one for
 * purchases that a web page requests. Subscription info comes from the holder's web-configuration
 * flow and story flow. It is collected in a scope built on the main dispatcher and pushed into
 * both helpers, and each time the web helper gets a chance to dispatch. Web purchase requests go
 * either to native or to in-app handling, and failures are reported through the web helper with an
 * error type and a trace operation. onClose releases the payment controller, unsubscribes the
 * observer and cancels the shared scope.
 */
package com.yandex.plus.home.pay.product

import auth.AuthorizationResult as PurchaseAuthorization
import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.ButtonType
import com.yandex.plus.home.analytics.payment.PlusPaymentStat.PurchaseType as PlusPurchaseType
import com.yandex.plus.home.common.utils.cancelSafely
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PurchaseErrorType
import com.yandex.plus.home.webview.bridge.PurchaseStatusType
import com.yandex.plus.home.webview.bridge.PurchaseType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.map
import paybutton.PayButtonFacade
import com.yandex.plus.core.paytrace.PaymentTrace

internal class ProductPayButtonFacade(
    private val infoHolder: SubscriptionInfoHolder,
    private val payButtonHelper: ProductNativePayButtonHelper,
    private val webPayHelper: ProductWebPayButtonHelper,
    private val trace: PaymentTrace,
    mainDispatcher: CoroutineDispatcher,
) : PayButtonFacade {

    /**
     * One scope is shared by every listener and fetch below, so cancelling it in onClose stops all
     * of them together. Anything launched on it after that does not run.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(mainDispatcher)

    /**
     * Each web configuration is turned into home subscription info by asking the holder for
     * products and an error. The call passes the configuration, the subscription id and the SDK
     * product id, which are all null when the flow emits null. The native helper is updated first.
     * The web helper's received flag and info are then set before dispatchIfReady, so the
     * readiness check sees them.
     */
    override fun listenHomeSubscription() {
        infoHolder.webConfigurationFlow
            .map { webSubscriptionInfo ->
                val (products, error) = infoHolder.getSubscriptionInfo(
                    webSubscriptionInfo?.subscriptionConfiguration,
                    webSubscriptionInfo?.subscriptionId,
                    webSubscriptionInfo?.plusSdkProductId,
                    null,
                    trace,
                )
                SubscriptionInfo.HomeSubscriptionInfo(
                    webSubscriptionInfo?.subscriptionConfiguration,
                    products,
                    error,
                )
            }
            .collectInScope(coroutineScope) { subscriptionInfo ->
                payButtonHelper.updateSubscriptionInfo(subscriptionInfo)
                webPayHelper.isSubscriptionInfoReceived = true
                webPayHelper.subscriptionInfo = subscriptionInfo
                webPayHelper.dispatchIfReady()
            }
    }

    /**
     * Emissions for other story ids are dropped. A null storyId only matches emissions whose
     * storyId is also null.
     */
    override fun listenStorySubscription(storyId: String?) {
        infoHolder.storySubscriptionFlow
            .collectInScope(coroutineScope) { stories ->
                if (stories.storyId == storyId) {
                    payButtonHelper.updateSubscriptionInfo(stories)
                    webPayHelper.isSubscriptionInfoReceived = true
                    webPayHelper.subscriptionInfo = stories
                    webPayHelper.dispatchIfReady()
                }
            }
    }

    /**
     * This only launches the update and returns at once. It hands back no result, and nothing
     * waits for the fetch to finish.
     */
    override fun startReceiveHomeSubscription(message: String?, place: String?) {
        coroutineScope.launch {
            infoHolder.homeRepository.updateHomeSubscriptions(
                message,
                place,
                trace,
            )
        }
    }

    /**
     * Like the home fetch, this starts the story update asynchronously and returns nothing to the
     * caller.
     */
    override fun startReceiveStorySubscription(storyId: String?, message: String?, place: String?) {
        coroutineScope.launch {
            infoHolder.updateStorySubscriptions(
                storyId,
                message,
                place,
                trace,
            )
        }
    }

    /**
     * Each click gets a new session id before anything else. Payment starts only when the state,
     * its config and its product are all non-null. Otherwise the click only refreshes the session
     * and the shown report.
     */
    override fun onPayButtonClick() {
        payButtonHelper.sessionId = payButtonHelper.generateSessionId()
        payButtonHelper.onPayButtonShown()
        val state = payButtonHelper.subscriptionState
        if (state != null) {
            val config = state.subscriptionInfo.config
            if (config != null) {
                val product = state.product
                if (product != null) {
                    payButtonHelper.startPayment(config, product, ProductNativePayButtonOperation.PaymentStartReason.BUTTON)
                }
            }
        }
    }

    override fun onPayButtonShown() {
        payButtonHelper.onPayButtonShown()
    }

    override fun onNativePayClick() {
        payButtonHelper.onNativePayClick()
    }

    override fun onChooseCardClick() {
        payButtonHelper.onChooseCardClick()
    }

    override fun onPurchaseDismissed() {
        payButtonHelper.onPurchaseDismissed()
    }

    override fun onPurchaseStatus(purchaseStatus: PlusPurchaseType?, error: String?) {
        payButtonHelper.onPurchaseStatus(purchaseStatus, error)
    }

    /**
     * A native product in the web helper's info with a matching id takes priority over the
     * requested purchase type. For example, productId "a" with purchaseType INAPP still starts a
     * native purchase if a Native product "a" is present. Only when no such product exists does
     * purchaseType decide the route.
     */
    override fun onPurchaseProductRequest(outMessage: OutMessage.PurchaseProductRequest) {
        val product = webPayHelper.subscriptionInfo?.products?.find {
            it is SubscriptionProduct.Native && it.productId == outMessage.productId
        }
        if (product != null) {
            webPayHelper.startNativePurchase(outMessage)
            return
        }
        when (outMessage.purchaseType) {
            PurchaseType.NATIVE -> webPayHelper.startNativePurchase(outMessage)
            PurchaseType.INAPP -> {
                PlusSdkLogger.info(PlusLogTag.SUBSCRIPTION, "Start in-app payment")
                // The track id is stored before any check, so it is already set when the error
                // paths below call onPurchaseError.
                webPayHelper.pendingTrackId = outMessage.trackId
                val subscriptionInfo = webPayHelper.subscriptionInfo
                if (subscriptionInfo == null) {
                    webPayHelper.onPurchaseError(
                        outMessage,
                        PurchaseErrorType.PARSE_CONFIG_ERROR,
                        ProductWebPayButtonOperation.NullSubscriptionInfoError,
                    )
                    return
                }
                // takeIf turns an empty list into null. A product list with no in-app entries
                // therefore ends at NO_PRODUCTS_BY_TARGET, exactly like a null product list.
                val inAppProducts = subscriptionInfo.products
                    ?.filterIsInstance<SubscriptionProduct.InApp>()
                    ?.takeIf { it.isNotEmpty() }
                if (inAppProducts != null) {
                    // In-app products exist, but the requested id must still match one of them. An
                    // unknown id gives NO_PRODUCT_BY_ID rather than NO_PRODUCTS_BY_TARGET.
                    val inAppProduct = inAppProducts.find { it.productId == outMessage.productId }
                    if (inAppProduct == null) {
                        webPayHelper.onPurchaseError(
                            outMessage,
                            PurchaseErrorType.NO_PRODUCT_BY_ID,
                            ProductWebPayButtonOperation.NoProductsWithProductIdError(
                                webPayHelper.subscriptionInfo?.products,
                                // Purchase type that matches the requested product class
                                when (SubscriptionProduct.InApp::class) {
                                    SubscriptionProduct.Native::class -> PurchaseType.NATIVE
                                    SubscriptionProduct.InApp::class -> PurchaseType.INAPP
                                    else -> PurchaseType.UNKNOWN
                                },
                                outMessage.productId,
                            ),
                        )
                        return
                    }
                    // On a match this branch only reports the purchase start and records a trace
                    // operation. No purchase call is made here, and pendingTrackId stays set.
                    webPayHelper.paymentStat.reportPurchaseStart(
                        webPayHelper.analyticsOrigin,
                        ButtonType.WEB,
                        inAppProduct.offer,
                        webPayHelper.analyticsPlace,
                        webPayHelper.analyticsMessage,
                        webPayHelper.analyticsSource,
                        webPayHelper.purchaseContext,
                        webPayHelper.payTrace,
                    )
                    webPayHelper.payTrace.addOperation(ProductWebPayButtonOperation.StartInAppPayment(inAppProduct))
                    return
                }
                webPayHelper.onPurchaseError(
                    outMessage,
                    PurchaseErrorType.NO_PRODUCTS_BY_TARGET,
                    ProductWebPayButtonOperation.NoProductsForPurchaseTypeError(
                        webPayHelper.subscriptionInfo?.products,
                        // Purchase type that matches the requested product class
                        when (SubscriptionProduct.InApp::class) {
                            SubscriptionProduct.Native::class -> PurchaseType.NATIVE
                            SubscriptionProduct.InApp::class -> PurchaseType.INAPP
                            else -> PurchaseType.UNKNOWN
                        },
                    ),
                )
            }
            else -> {
                // For any other purchase type, a FAILURE response with the track id is sent
                // straight back. The trace is logged as an error, and pendingTrackId is cleared so
                // no request stays pending.
                val errorType = PurchaseErrorType.UNKNOWN_PURCHASE_TYPE
                webPayHelper.sendMessage(
                    InMessage.PurchaseProductResponse(
                        outMessage.trackId,
                        outMessage.purchaseType,
                        PurchaseStatusType.FAILURE,
                        errorType,
                    )
                )
                webPayHelper.payTrace.addOperation(ProductWebPayButtonOperation.InvalidPurchaseTypeError(outMessage.purchaseType))
                webPayHelper.traceLogger.error(webPayHelper.payTrace)
                PlusSdkLogger.error(PlusLogTag.SUBSCRIPTION, "Unknown purchaseType=${outMessage.purchaseType}")
                webPayHelper.pendingTrackId = null
            }
        }
    }

    /**
     * Delegated entirely to the web helper with the caller's track id, which may be null.
     */
    override fun requestProducts(trackId: String?) {
        webPayHelper.requestProducts(trackId)
    }

    override fun onResume() {
        // Resending the current button state lets the listener catch up after resume. When the
        // helper returns null, the listener is not called.
        val buttonState = payButtonHelper.createButtonState()
        if (buttonState != null) {
            payButtonHelper.stateListener.onStateChanged(buttonState)
        }
    }

    /**
     * Selecting a story sets the flag and id before dispatchIfReady, mirroring what the
     * subscription listeners do on their side. Either event can therefore come first, and each one
     * triggers the readiness check.
     */
    override fun onStorySelected(storyId: String?) {
        webPayHelper.isStorySelected = true
        webPayHelper.selectedStoryId = storyId
        webPayHelper.dispatchIfReady()
    }

    override fun onAuthorizationResult(authorizationResult: PurchaseAuthorization) {
        // The result is saved before the trace operation is built. Each operation carries
        // purchaseAfterAuthorization, and Success also carries the result's data.
        payButtonHelper.saveAuthorizationResult(authorizationResult)
        val isSuccess = authorizationResult is PurchaseAuthorization.Success
        val operation: PlusPayOperation = when (authorizationResult) {
            is PurchaseAuthorization.Success -> ProductNativePayButtonOperation.AuthorizationSuccess(
                payButtonHelper.purchaseAfterAuthorization,
                authorizationResult.data,
            )
            is PurchaseAuthorization.Cancelled -> ProductNativePayButtonOperation.AuthorizationCancelled(
                payButtonHelper.purchaseAfterAuthorization,
            )
            PurchaseAuthorization.Failed -> ProductNativePayButtonOperation.AuthorizationFailed(
                payButtonHelper.purchaseAfterAuthorization,
            )
        }
        payButtonHelper.payTrace.addOperation(operation)
        // When a purchase was meant to follow authorization and authorization was cancelled or
        // failed, the trace is logged as an error and the close callback runs if one is set. Every
        // other case, including success, is logged as info.
        if (payButtonHelper.purchaseAfterAuthorization && !isSuccess) {
            payButtonHelper.traceLogger.error(payButtonHelper.payTrace)
            payButtonHelper.onCloseRequest?.invoke()
        } else {
            payButtonHelper.traceLogger.info(payButtonHelper.payTrace)
        }
    }

    /**
     * The controller and observer are released before the scope is cancelled. Launches made after
     * this point do not run.
     */
    override fun onClose() {
        payButtonHelper.paymentController.release()
        payButtonHelper.paymentObserver.unsubscribe()
        coroutineScope.cancelSafely()
    }
}
