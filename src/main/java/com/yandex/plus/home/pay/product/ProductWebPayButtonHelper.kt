package com.yandex.plus.home.pay.product

import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.home.pay.PayError
import com.yandex.plus.home.subscription.product.SubscriptionInfo
import com.yandex.plus.home.subscription.product.SubscriptionInfoHolder
import com.yandex.plus.home.subscription.product.SubscriptionProduct
import com.yandex.plus.home.webview.bridge.InMessage
import com.yandex.plus.home.webview.bridge.OutMessage
import com.yandex.plus.home.webview.bridge.PurchaseErrorType
import com.yandex.plus.home.webview.bridge.PurchaseStatusType
import com.yandex.plus.home.webview.bridge.PurchaseType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import paymentstat.PaymentFlowStat
import tracing.PayTraceLogger

/**
 * The page's own buy button: the page's product list request is answered with the products of the subscription the
 * page offers, once it is known (for a story, once that story is selected); a card product the page asks to buy is
 * bought through [buy], and the page is told how the purchase ended, or why none started (PURCHASE_PRODUCT_RESPONSE).
 */
internal class ProductWebPayButtonHelper(
    private val infoHolder: SubscriptionInfoHolder,
    private val targetId: String,
    val sendMessage: (InMessage) -> Unit,
    val payTrace: PaymentTrace,
    val traceLogger: PayTraceLogger,
    private val buy: (SubscriptionProduct, PlusPaymentStat.ButtonType, Boolean, (PurchaseStatusType, String?) -> Unit) -> Unit,
    private val getPaymentStat: () -> PaymentFlowStat,
    val analyticsSource: PlusPaymentStat.Source,
    val purchaseContext: String,
    private val scope: CoroutineScope,
) {

    val analyticsOrigin = "plus_home"
    val analyticsPlace = "web_pay_button"
    val analyticsMessage: String? = null

    val paymentStat: PaymentFlowStat get() = getPaymentStat()

    var isSubscriptionInfoReceived = false
    var subscriptionInfo: SubscriptionInfo? = null
    var isStorySelected = false
    var selectedStoryId: String? = null

    /** The purchase request the page waits for an answer to. */
    var pendingTrackId: String? = null

    private val pendingProductRequests = mutableListOf<String?>()

    /** The page asks for the products: they are read unless the subscription is known already. */
    fun requestProducts(trackId: String?) {
        pendingProductRequests += trackId
        if (isSubscriptionInfoReceived) return dispatchIfReady()
        scope.launch {
            val (products, error) = infoHolder.getSubscriptionInfo(null, targetId, null, null, payTrace)
            if (!isSubscriptionInfoReceived) {
                isSubscriptionInfoReceived = true
                subscriptionInfo = SubscriptionInfo.HomeSubscriptionInfo(null, products, error)
            }
            dispatchIfReady()
        }
    }

    /** Answers the product requests waiting for the subscription, once it and (for a story) the story are there. */
    fun dispatchIfReady() {
        if (!isSubscriptionInfoReceived) return
        val info = subscriptionInfo
        if (info is SubscriptionInfo.StoriesSubscriptionInfo && (!isStorySelected || selectedStoryId != info.storyId)) return
        val trackIds = pendingProductRequests.toList()
        pendingProductRequests.clear()
        for (trackId in trackIds) {
            if (info == null || info.error != null) {
                payTrace.addOperation(ProductWebPayButtonOperation.GetProductsResponseError(info))
                sendMessage(InMessage.GetProductsResponse.Error(trackId))
            } else {
                payTrace.addOperation(ProductWebPayButtonOperation.GetProductsResponse(info))
                sendMessage(InMessage.GetProductsResponse.Products(trackId, info.products.map { InMessage.GetProductsResponse.Product(it.details()) }))
            }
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

    /** Buys the subscription's card product with the asked id, whatever purchase type the page names. */
    fun startNativePurchase(outMessage: OutMessage.PurchaseProductRequest) {
        pendingTrackId = outMessage.trackId
        val info = subscriptionInfo
            ?: return onPurchaseError(outMessage, PurchaseErrorType.PARSE_CONFIG_ERROR, ProductWebPayButtonOperation.NullSubscriptionInfoError)
        val natives = info.products.filterIsInstance<SubscriptionProduct.Native>()
        if (natives.isEmpty()) {
            return onPurchaseError(
                outMessage, PurchaseErrorType.NO_PRODUCTS_BY_TARGET,
                ProductWebPayButtonOperation.NoProductsForPurchaseTypeError(info.products, PurchaseType.NATIVE),
            )
        }
        val product = natives.find { it.productId == outMessage.productId }
            ?: return onPurchaseError(
                outMessage, PurchaseErrorType.NO_PRODUCT_BY_ID,
                ProductWebPayButtonOperation.NoProductsWithProductIdError(info.products, PurchaseType.NATIVE, outMessage.productId),
            )
        paymentStat.reportPurchaseStart(
            analyticsOrigin, PlusPaymentStat.ButtonType.WEB, product.offer, analyticsPlace, analyticsMessage, analyticsSource,
            purchaseContext, payTrace,
        )
        payTrace.addOperation(ProductWebPayButtonOperation.StartNativePayment(product))
        buy(product, PlusPaymentStat.ButtonType.WEB, outMessage.forceSelectCard) { status, _ ->
            payTrace.addOperation(
                when (status) {
                    PurchaseStatusType.SUCCESS -> ProductWebPayButtonOperation.PaymentSuccess(product, PurchaseType.NATIVE)
                    PurchaseStatusType.CANCEL -> ProductWebPayButtonOperation.PaymentCancelled(product, PurchaseType.NATIVE)
                    PurchaseStatusType.FAILURE -> ProductWebPayButtonOperation.PaymentError(product, PurchaseType.NATIVE, PayError.PURCHASE_FAILED)
                }
            )
            traceLogger.info(payTrace)
            sendMessage(InMessage.PurchaseProductResponse(outMessage.trackId, outMessage.purchaseType, status, null))
            pendingTrackId = null
        }
    }

    /** Tells the page why its purchase did not start and ends the payment's trace. */
    fun onPurchaseError(
        outMessage: OutMessage.PurchaseProductRequest,
        errorType: PurchaseErrorType,
        operation: ProductWebPayButtonOperation,
    ) {
        sendMessage(InMessage.PurchaseProductResponse(outMessage.trackId, outMessage.purchaseType, PurchaseStatusType.FAILURE, errorType))
        payTrace.addOperation(operation)
        traceLogger.error(payTrace)
        pendingTrackId = null
    }
}
