/*
 * Drives an in-app purchase through a billing facade and reports each outcome to one optional
 * listener instead of returning it. A purchase starts at startBuy, which looks up product details
 * once, caches them and hands them to buy; later startBuy calls on the same instance reuse the
 * cache without a query. Failures that carry a billing response code go through reportBuyError,
 * which turns the numeric code into a cancel callback or an error status. consume and startRestore
 * are separate entry points the caller invokes after a purchase or to recover an unacknowledged
 * one.
 */
package com.yandex.plus.pay.legacy.model.google

import android.app.Activity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import com.yandex.plus.pay.api.model.GooglePlayBuyResult.BuyStep
import com.yandex.plus.pay.api.model.GooglePlayBuyResult.ErrorStatus
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.legacy.api.GoogleBuyInfo
import com.yandex.plus.pay.legacy.api.ProductType
import com.yandex.plus.pay.api.google.BillingError
import billing.BillingFacade
import conversion.toBillingResponse
import com.yandex.plus.core.analytics.logging.Logger
import mapping.PurchaseMapper
import result.PaymentResult

internal class PayStoreModel(
    private val billingFacade: BillingFacade,
    private val productId: String,
    private val logger: Logger,
) {

    private val mapper: PurchaseMapper by lazy { PurchaseMapper() }

    /**
     * Receives every outcome; while it is null, results are only logged.
     */
    var listener: PurchaseListener2? = null

    /**
     * Set by startBuy only after a query returns exactly one entry; once non-null it is never
     * reassigned here, so it short-circuits all later startBuy calls.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Callbacks for terminal outcomes; each call of buy, consume, startBuy or startRestore ends in
     * at most one of them.
     */
    interface PurchaseListener2 {
        fun onPurchased(purchaseData: PurchaseData)
        fun onConsumed(order: PlusPayPaymentOrder, purchaseData: PurchaseData)
        fun onCancelled()
        fun onError(step: GooglePlayBuyResult.BuyStep, status: GooglePlayBuyResult.ErrorStatus)
        fun onRestored(purchaseData: PurchaseData)
        fun onNoPurchases()
    }

    /**
     * Launches the billing flow for resolved details and maps the result: success yields the
     * purchase data, a response error is rebuilt into a BillingResult so reportBuyError can
     * classify its code, and unspecified-state errors get their own status.
     */
    suspend fun buy(activity: Activity, skuDetails: SkuDetails) {
        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Start buying. ProductId=$productId")
        when (val paymentResult = billingFacade.buy(activity, skuDetails)) {
            is PaymentResult.Success -> {
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Success pay result")
                listener?.onPurchased(paymentResult.value)
            }
            is PaymentResult.Error -> {
                val error = paymentResult.error
                logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Error buy. Error=$error")
                when (error) {
                    is BillingError.Response -> reportBuyError(
                        step = BuyStep.BUY,
                        billingResult = BillingResult.newBuilder()
                            .setResponseCode(error.response.responseCode.code)
                            .setDebugMessage(error.response.message)
                            .build(),
                    )
                    is BillingError.PurchaseUnspecifiedState -> listener?.onError(
                        BuyStep.BUY,
                        ErrorStatus.PURCHASE_UNSPECIFIED_STATE,
                    )
                    else -> {
                        // Any other BillingError kind falls back to the generic internal status.
                        listener?.onError(BuyStep.BUY, ErrorStatus.BILLING_INTERNAL_ERROR)
                    }
                }
            }
        }
    }

    /**
     * Consumes the purchase through the facade; on either result the same order and purchase are
     * handed to onConsumed, so success and failure differ only in what gets logged.
     */
    suspend fun consume(order: PlusPayPaymentOrder, purchaseData: PurchaseData) {
        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Start consume. Purchase=$purchaseData")
        when (val consumeResult = billingFacade.consume(purchaseData)) {
            is PaymentResult.Success -> {
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Success consume")
                listener?.onConsumed(order, purchaseData)
            }
            is PaymentResult.Error -> {
                val error = consumeResult.error
                // the listener is notified even if consuming failed
                listener?.onConsumed(order, purchaseData)
                // toBillingResponse can yield null, in which case the logged code reads null.
                val billingResponse = error.toBillingResponse()
                logger.error(
                    PayCoreLogTag.IN_APP_PAYMENT,
                    "Cannot consume: ${purchaseData.purchase.skus}, " +
                            "code: ${billingResponse?.responseCode}",
                )
            }
        }
    }

    /**
     * Classifies a billing response code: a user cancel returns early through onCancelled, every
     * other code is mapped to an ErrorStatus and reported with the given step. For example
     * SERVICE_UNAVAILABLE (2) gives CONNECTION_ERROR, FEATURE_NOT_SUPPORTED (-2) gives
     * BILLING_UNAVAILABLE, and an unlisted code such as 8 falls to BILLING_INTERNAL_ERROR.
     */
    @Suppress("ReturnCount")
    private fun reportBuyError(
        step: GooglePlayBuyResult.BuyStep,
        billingResult: BillingResult,
    ) {
        logger.error(
            PayCoreLogTag.IN_APP_PAYMENT,
            "Buying error. message=${billingResult.debugMessage}",
        )
        val errorStatus: ErrorStatus = when (billingResult.responseCode) {
            BillingResponseCode.USER_CANCELED -> {
                // The early return skips onError; the elvis turns the null result of a missing
                // listener into Unit so the return matches the function's Unit type.
                return listener?.onCancelled() ?: Unit
            }
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> ErrorStatus.BILLING_UNAVAILABLE

            BillingResponseCode.BILLING_UNAVAILABLE -> ErrorStatus.BILLING_UNAVAILABLE
            BillingResponseCode.ITEM_UNAVAILABLE -> ErrorStatus.PRODUCT_UNAVAILABLE
            BillingResponseCode.DEVELOPER_ERROR -> ErrorStatus.BILLING_INTERNAL_ERROR
            BillingResponseCode.ERROR -> ErrorStatus.CONNECTION_ERROR
            BillingResponseCode.ITEM_ALREADY_OWNED -> ErrorStatus.BILLING_INTERNAL_ERROR
            BillingResponseCode.SERVICE_DISCONNECTED -> ErrorStatus.CONNECTION_ERROR
            BillingResponseCode.SERVICE_UNAVAILABLE -> ErrorStatus.CONNECTION_ERROR
            else -> ErrorStatus.BILLING_INTERNAL_ERROR
        }
        listener?.onError(step, errorStatus)
    }

    /**
     * Resolves product details, from the cache if present, otherwise by querying the single
     * product id with the mapped product type, then delegates to buy.
     */
    suspend fun startBuy(activity: Activity, buyInfo: GoogleBuyInfo) {
        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Start buy. Product=$buyInfo")

        // Cached details take precedence over buyInfo; the query below runs only while the cache
        // is empty.
        skuDetails?.let { skuDetailsFromCache ->
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, "SkuDetails has already been. Start buy")
            buy(activity, skuDetailsFromCache)
            return
        }

        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Get sku list. Product=$buyInfo")
        // ProductType.SUBSCRIPTION maps to "subs" and then to
        // PlusPayInAppProductType.SUBSCRIPTION; every other product type ends up as ONE_TIME.
        val productTypeName = if (buyInfo.productType == ProductType.SUBSCRIPTION) "subs" else "inapp"
        // maps the billing product type string to the in-app product type
        val productType = mapper.let {
            if (productTypeName == "subs") PlusPayInAppProductType.SUBSCRIPTION else PlusPayInAppProductType.ONE_TIME
        }
        when (
            val querySkuDetailsResult =
                billingFacade.querySkuDetails(listOf(buyInfo.productId), productType)
        ) {
            is PaymentResult.Success -> {
                val skuDetailsList = querySkuDetailsResult.value
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Success sku list.")
                // Exactly one result is required: an empty list or a list of two entries both
                // yield null and lead to PRODUCT_UNAVAILABLE.
                val newSkuDetails = skuDetailsList.takeIf { it.size == 1 }?.get(0)
                // Stored before the null check, so a failed lookup keeps the cache null and the
                // next startBuy queries again.
                this.skuDetails = newSkuDetails
                if (newSkuDetails != null) {
                    logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Start buy")
                    buy(activity, newSkuDetails)
                } else {
                    logger.info(
                        PayCoreLogTag.IN_APP_PAYMENT,
                        "Cannot get skuDetails: ${buyInfo.productId}, fetched $newSkuDetails",
                    )
                    listener?.onError(BuyStep.BUY, ErrorStatus.PRODUCT_UNAVAILABLE)
                }
            }

            is PaymentResult.Error -> {
                val error = querySkuDetailsResult.error
                logger.error(PayCoreLogTag.IN_APP_PAYMENT, "Error sku list. Error=$error")
                // Without a billing response, the code falls back to ResponseCode.ERROR and the
                // message to an empty string before classification.
                val billingResponse = error.toBillingResponse()
                reportBuyError(
                    step = BuyStep.BUY,
                    billingResult = BillingResult.newBuilder()
                        .setResponseCode(
                            (billingResponse?.responseCode
                                ?: BillingResponse.ResponseCode.ERROR).code,
                        )
                        .setDebugMessage(billingResponse?.message ?: "")
                        .build(),
                )
            }
        }
    }

    /**
     * Looks for an earlier purchase of the product among those the facade returns for the mapped
     * type and reports it through onRestored or onNoPurchases; query failures are classified with
     * the RESTORE step.
     */
    suspend fun startRestore(buyInfo: GoogleBuyInfo) {
        logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Start purchases.")
        val productTypeName = if (buyInfo.productType == ProductType.SUBSCRIPTION) "subs" else "inapp"
        // maps the billing product type string to the in-app product type
        val productType = mapper.let {
            if (productTypeName == "subs") PlusPayInAppProductType.SUBSCRIPTION else PlusPayInAppProductType.ONE_TIME
        }
        when (val getPurchasesResult = billingFacade.queryPurchases(productType)) {
            is PaymentResult.Success -> {
                val purchases = getPurchasesResult.value
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Success purchases.")

                // When several unacknowledged purchases contain the product id, the first in the
                // facade's order is chosen.
                val purchase = purchases
                    // only a not acknowledged purchase of this product is restored
                    .filterNot { it.purchase.isAcknowledged }
                    .firstOrNull { it.purchase.skus.contains(buyInfo.productId) }
                if (purchase != null) {
                    logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Purchase restored.")
                    listener?.onRestored(purchase)
                } else {
                    listener?.onNoPurchases()
                }
            }

            is PaymentResult.Error -> {
                val error = getPurchasesResult.error
                logger.info(PayCoreLogTag.IN_APP_PAYMENT, "Error purchases. Error=$error")
                val billingResponse = error.toBillingResponse()
                reportBuyError(
                    step = BuyStep.RESTORE,
                    billingResult = BillingResult.newBuilder()
                        .setResponseCode(
                            (billingResponse?.responseCode
                                ?: BillingResponse.ResponseCode.ERROR).code,
                        )
                        .setDebugMessage(billingResponse?.message ?: "")
                        .build(),
                )
            }
        }
    }

    /**
     * Numeric codes compared against BillingResult.responseCode in reportBuyError; USER_CANCELED
     * is the only one that does not end in onError.
     */
    object BillingResponseCode {

        /**
         * User pressed back or canceled a dialog
         */
        const val USER_CANCELED = 1
        /**
         * Network connection is down
         */
        const val SERVICE_UNAVAILABLE = 2

        /**
         * Billing API version is not supported for the type requested
         */
        const val BILLING_UNAVAILABLE = 3

        /**
         * Requested product is not available for purchase
         */
        const val ITEM_UNAVAILABLE = 4

        /**
         * Invalid arguments provided to the API
         */
        const val DEVELOPER_ERROR = 5

        /**
         * Fatal error during the API action
         */
        const val ERROR = 6

        /**
         * Failure to purchase since item is already owned
         */
        const val ITEM_ALREADY_OWNED = 7

        /**
         * The application is not connected to the Play Store.
         */
        const val SERVICE_DISCONNECTED = -1

        /**
         * The user does not have access to the requested feature.
         */
        const val FEATURE_NOT_SUPPORTED = -2
    }
}
