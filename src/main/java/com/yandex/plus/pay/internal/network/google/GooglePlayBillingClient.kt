package com.yandex.plus.pay.internal.network.google

import android.app.Activity
import billing.ActionResult
import billing.ProductMapper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResult
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.internal.feature.inapp.google.BillingAction
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.PurchaseData
import converters.BillingConverter
import encoding.encodeToString
import errors.toBillingError
import logging.PaymentInteractor
import com.yandex.plus.core.analytics.logging.LogTag
import utils.BillingUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest

internal class GooglePlayBillingClient {

    /**
     * Passed to BillingUtils.verifySignature in getPurchases, so every purchase is checked against
     * this key before it is returned.
     */
    lateinit var publicKey: String

    lateinit var logger: PaymentInteractor

    /**
     * Read through the billingClient getter on every access, so the client is created only on
     * first use and then reused.
     */
    lateinit var billingClientLazy: Lazy<BillingClient>

    lateinit var converterLazy: Lazy<BillingConverter>

    lateinit var productMapperLazy: Lazy<ProductMapper>

    lateinit var listeners: CopyOnWriteArraySet<Any>

    /**
     * Holds the raw BillingResult together with a mapper that executeAction invokes only when the
     * response code is OK, so result lists are never read from a failed call.
     */
    data class InnerBillingResult<T>(
        val billingResult: BillingResult,
        val mapperAction: () -> T
    )

    // Connects to the billing service and runs the block, repeating both up to three attempts
    // while the response code is retryable.
    @OptIn(ExperimentalCoroutinesApi::class)
    suspend fun <T> executeAction(
        action: BillingAction,
        block: suspend () -> InnerBillingResult<T>
    ): ActionResult<T> {
        // One counter serves both the connection phase and the request phase, so connection
        // retries use up the request's budget too.
        val attempt = AtomicInteger(1)
        val doRepeate = AtomicBoolean(false)
        var result: ActionResult<T>
        do {
            logger.debug(LogTag.Companion.BILLING, message = "Starting connection")
            // The listener's setup result is emitted into the flow, and first() takes that single
            // emission and cancels the flow, which releases awaitClose.
            val connectionResult: ActionResult<T>? = callbackFlow {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        logger.debug(
                            LogTag.Companion.BILLING,
                            message = "onBillingSetupFinished. ResponseCode=${billingResult.responseCode}"
                        )
                        // trySend does not suspend, so it can be called from the billing callback
                        // thread.
                        trySend(billingResult)
                    }

                    override fun onBillingServiceDisconnected() {
                        logger.debug(LogTag.Companion.BILLING, message = "onBillingServiceDisconnected")
                    }
                })
                // Keeps the producer open until first() has received a value and cancels
                // collection.
                awaitClose { }
            }.mapLatest { billingResult ->
                val response = converter.toBillingResponse(billingResult)
                if (response.responseCode == BillingResponse.ResponseCode.OK) {
                    logger.debug(LogTag.Companion.BILLING, message = "Billing connection setup finished")
                    // A null result tells the code below to run the block.
                    null
                } else if (attempt.getAndIncrement() < 3 && BillingUtils.shouldRetry(response)) {
                    logger.debug(
                        LogTag.Companion.BILLING,
                        message = "Google Billing connection failed: response code=${response.responseCode}"
                    )
                    // With attempt starting at 1, getAndIncrement returns 1 and then 2 on
                    // retryable failures, and on the third failure it returns 3, so this branch
                    // stops matching and a Failure is returned.
                    doRepeate.set(true)
                    null
                } else {
                    logger.debug(
                        LogTag.Companion.BILLING,
                        message = "Billing connection failed: response code=${response.responseCode}"
                    )
                    doRepeate.set(false)
                    ActionResult.Failure(response.toBillingError(action))
                }
            }.first()
            // The block's BillingResult goes through the same OK or retry decision as the
            // connection result.
            result = if (connectionResult == null) {
                val it = block.invoke()
                val r = converter.toBillingResponse(it.billingResult)
                if (r.responseCode == BillingResponse.ResponseCode.OK) {
                    doRepeate.set(false)
                    // The mapper runs only here, after an OK response.
                    ActionResult.Success(it.mapperAction.invoke())
                } else if (attempt.getAndIncrement() >= 3 || !BillingUtils.shouldRetry(r)) {
                    doRepeate.set(false)
                    ActionResult.Failure(r.toBillingError(action))
                } else {
                    logger.debug(
                        LogTag.Companion.BILLING,
                        message = "Google Billing request failed: response code=${r.responseCode}"
                    )
                    doRepeate.set(true)
                    // This Failure is kept only if the loop ends, because doRepeate is set here
                    // and the next pass overwrites result.
                    ActionResult.Failure(r.toBillingError(action))
                }
            } else {
                connectionResult
            }
            if (doRepeate.get()) {
                // Waits one second between repeated attempts.
                delay(1000)
            }
        } while (doRepeate.get())
        return result
    }

    suspend fun getProductList(
        productIds: List<String>,
        productType: PlusPayInAppProductType
    ): ActionResult<List<SkuDetails>> {
        return executeAction(BillingAction.GET_PRODUCTS) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(productIds)
                .setType(productMapper.converter.toSkuType(productType))
                .build()
            // The deferred is completed from the async callback so the block can suspend until the
            // query finishes.
            val deferred = CompletableDeferred<SkuDetailsResult>()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                deferred.complete(SkuDetailsResult(billingResult, skuDetailsList))
            }
            val r = deferred.await()
            InnerBillingResult(r.billingResult) {
                // A null details list from the callback becomes an empty list.
                r.skuDetailsList.orEmpty()
            }
        }
    }

    suspend fun getPurchases(
        type: PlusPayInAppProductType,
        userId: String
    ): ActionResult<List<PurchaseData>> {
        return executeAction(BillingAction.GET_PURCHASES) {
            val response = converter.toSkuType(type)
            val historyDeferred = CompletableDeferred<PurchaseHistoryResult>()
            billingClient.queryPurchaseHistoryAsync(response) { billingResult, records ->
                historyDeferred.complete(PurchaseHistoryResult(billingResult, records))
            }
            historyDeferred.await()

            val purchasesDeferred = CompletableDeferred<PurchasesResult>()
            billingClient.queryPurchasesAsync(productMapper.converter.toSkuType(type)) { billingResult, purchases ->
                purchasesDeferred.complete(PurchasesResult(billingResult, purchases))
            }
            val r = purchasesDeferred.await()

            InnerBillingResult(r.billingResult) {
                r.purchasesList
                    .filter { purchase ->
                        BillingUtils.verifySignature(
                            logger,
                            publicKey,
                            purchase.originalJson,
                            purchase.signature
                        ) && purchase.accountIdentifiers?.obfuscatedAccountId == encodeUserId(userId)
                    }
                    .map {
                        // The subscription flag is taken from the requested type, and
                        // handlePurchase uses it to choose between acknowledging and consuming.
                        PurchaseData(
                            converter.toPurchaseInfo(it),
                            userId,
                            type == PlusPayInAppProductType.SUBSCRIPTION
                        )
                    }
            }
        }
    }

    suspend fun startPayment(
        activity: Activity,
        details: SkuDetails,
        userId: String
    ): ActionResult<BillingResponse> {
        return executeAction(BillingAction.START_PAYMENT) {
            val r = billingClient.launchBillingFlow(
                activity,
                BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(encodeUserId(userId))
                    .setSkuDetails(details)
                    .build()
            )

            // The returned BillingResult describes whether the purchase screen launched, and it is
            // also passed through as the success value.
            InnerBillingResult(r) { converter.toBillingResponse(r) }
        }
    }

    /**
     * Already acknowledged purchases succeed at once without any billing call; unacknowledged
     * subscriptions are acknowledged and every other purchase is consumed.
     */
    suspend fun handlePurchase(
        purchaseData: PurchaseData
    ): ActionResult<Unit> {
        return if (purchaseData.purchase.isAcknowledged) {
            ActionResult.Success(Unit)
        } else if (purchaseData.isSubscription) {
            executeAction(BillingAction.ACKNOWLEDGE_PURCHASES) {
                logger.debug(
                    PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Start acknowledge for purchase: $purchaseData"
                )
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchaseData.purchase.purchaseToken)
                    .build()
                val deferred = CompletableDeferred<BillingResult>()
                billingClient.acknowledgePurchase(params) { billingResult ->
                    deferred.complete(billingResult)
                }
                val r = deferred.await()
                logger.debug(
                    PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Acknowledge complete with result ${r.responseCode}\n for purchase: ${purchaseData.purchase.orderId}"
                )
                // The mapper returns Unit because success carries no data.
                InnerBillingResult(r) { }
            }
        } else {
            executeAction(BillingAction.CONSUME_PURCHASES) {
                logger.debug(PayCoreLogTag.IN_APP_PAYMENT, message = "Start consume for purchase: $purchaseData")
                val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseData.purchase.purchaseToken)
                    .build()
                val deferred = CompletableDeferred<ConsumeResult>()
                billingClient.consumeAsync(params) { billingResult, purchaseToken ->
                    deferred.complete(ConsumeResult(billingResult, purchaseToken))
                }
                val r = deferred.await()
                logger.debug(
                    PayCoreLogTag.IN_APP_PAYMENT,
                    message = "Consume complete with result ${r.billingResult.responseCode}\n for purchase: ${purchaseData.purchase.orderId}"
                )
                InnerBillingResult(r.billingResult) { }
            }
        }
    }

    /**
     * Each access reads the Lazy, so none of these getters may be used before the matching
     * lateinit field is assigned.
     */
    private val billingClient: BillingClient
        get() = billingClientLazy.value

    val converter: BillingConverter
        get() = converterLazy.value

    private val productMapper: ProductMapper
        get() = productMapperLazy.value

    /**
     * The user id is encoded from its UTF-8 bytes, so the same user id always yields the same
     * string, which startPayment and getPurchases both depend on.
     */
    private fun encodeUserId(userId: String): String {
        try {
            val direction = userId.toByteArray(Charset.forName("UTF-8"))
            return encodeToString(direction)
        } catch (e: UnsupportedEncodingException) {
            // The checked encoding exception is rethrown as an unchecked IllegalStateException.
            throw IllegalStateException(e)
        }
    }
}
