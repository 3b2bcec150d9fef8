/*
 * Wraps a possibly absent PlayBillingClient behind BillingFacade's suspend methods, running each
 * client call on the IO dispatcher and passing any error result, with the affected product ids, to
 * the diagnostic reporter. The client comes from the factory on first use; if it is null, every
 * method logs and returns NotInitialized without switching dispatchers. Payment works in two
 * phases: startPayment launches the flow, then suspends until an inner PurchaseUpdateListener
 * registered on the client sees the update for the requested product and resumes the caller with
 * mapped PurchaseData or an error. The listener removes itself before each resume and stays
 * registered only while a PENDING purchase is awaited.
 */
package com.yandex.plus.pay.common.internal.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.yandex.plus.pay.internal.feature.inapp.google.BillingAction
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.GoogleBillingConfig
import com.yandex.plus.pay.api.google.model.GooglePlayPurchase
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.api.google.model.PurchaseState
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.BillingError
import billing.BillingFacade
import com.yandex.plus.pay.api.google.model.PaymentRequest
import billingresult.ProductDetailsResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.analytics.logging.Logger
import billing.PlayBillingClient
import billing.PurchaseListener
import com.yandex.plus.core.paytrace.PaymentTrace
import java.io.IOException

internal class GooglePlayBillingFacadeImpl(
    clientFactory: () -> PlayBillingClient?,
    private val accountState: StateFlow<UserState>,
    private val logger: Logger,
    private val ioDispatcher: CoroutineDispatcher,
    googlePlayDiagnostic: GooglePlayDiagnostic,
) : BillingFacade {

    public val publicKey: String? = null
    /**
     * Kotlin lazy calls the factory at most once, on the first read of client, and caches a null
     * result too, so a missing client stays missing for this instance's lifetime.
     */
    private val clientLazy = lazy(clientFactory)
    /**
     * The mapper is built only when the first PURCHASED update is converted.
     */
    private val mapperLazy = lazy { PurchaseMapper() }
    private val diagnosticReporter = DiagnosticReporter(googlePlayDiagnostic, logger)

    override suspend fun getProductDetailsList(
        products: List<String>,
        type: PlusPayInAppProductType,
        trace: PaymentTrace,
    ): ProductDetailsResult<List<GoogleProductDetails>> {
        // The early return happens before withContext, so an uninitialized facade never touches
        // the IO dispatcher.
        val googleClient = client ?: return notInitialized()
        return withContext(ioDispatcher) {
            val result = googleClient.getProductDetailsList(
                products = products,
                type = type,
                trace = trace,
            )
            // Only errors are reported, with the requested product ids; the client's result is
            // returned unchanged in both cases.
            if (result is ProductDetailsResult.Error) {
                diagnosticReporter.report(result.error, products)
            }
            result
        }
    }

    override suspend fun startPayment(
        activity: Activity,
        request: PaymentRequest,
        trace: PaymentTrace,
    ): ProductDetailsResult<PurchaseData> {
        val googleClient = client ?: return notInitialized()
        return withContext(ioDispatcher) {
            // Read once when payment starts; an empty string stands in when userId() yields null.
            val accountId = accountState.value.userId().orEmpty()

            val result = googleClient.startPayment(
                activity = activity,
                request = request,
                accountId = accountId,
                trace = trace
            )

            // The caller stays suspended until the continuation is resumed, either here for an
            // error or later by the listener. The listener is registered only after startPayment
            // returns Success, on the same lazily created client.
            suspendCoroutine<ProductDetailsResult<PurchaseData>> { continuation ->
                if (result is ProductDetailsResult.Success) {
                    client?.addPurchaseUpdateListener(
                        purchaseListener = PurchaseUpdateListener(
                            productDetails = request.productDetails,
                            continuation = continuation,
                        )
                    )
                }
                if (result is ProductDetailsResult.Error) {
                    diagnosticReporter.report(result.error, request.productDetails.productId.productIdList())

                    // For every other error the caller resumes at once with that same error.
                    if (result.error !is BillingError.NotInitialized) {
                        continuation.resume(ProductDetailsResult.Error(result.error))
                    }
                }
            }
        }
    }

    override suspend fun completePurchase(
        data: PurchaseData,
        trace: PaymentTrace,
    ): ProductDetailsResult<Unit> {
        val googleClient = client ?: return notInitialized()
        return withContext(ioDispatcher) {
            val result = googleClient.completePurchase(
                data = data,
                trace = trace,
            )
            if (result is ProductDetailsResult.Error) {
                diagnosticReporter.report(result.error, data.purchase.products)
            }
            result
        }
    }

    override suspend fun getBillingConfig(
        trace: PaymentTrace,
    ): ProductDetailsResult<GoogleBillingConfig> {
        val googleClient = client ?: return notInitialized()
        return withContext(ioDispatcher) {
            val result = googleClient.getBillingConfig(trace = trace)
            if (result is ProductDetailsResult.Error) {
                // No products are involved in a config request, so the error is reported with an
                // empty list.
                diagnosticReporter.report(result.error, emptyList())
            }
            result
        }
    }

    /**
     * Generic so it can match each method's result type; it logs on every call made without a
     * client.
     */
    private fun <R> notInitialized(): ProductDetailsResult<R> {
        logger.error(
            PayCoreLogTag.IN_APP_PAYMENT,
            "In app payment not initialized, to initialize add call in PlusPay.init { withInAppPayConfiguration() }.",
        )
        return ProductDetailsResult.Error(BillingError.NotInitialized)
    }

    /**
     * Delegates to clientLazy, so each read after the first returns the cached client or null.
     */
    private val client: PlayBillingClient? by clientLazy

    /**
     * One instance is created per successful startPayment call, holding that call's requested
     * product and suspended continuation.
     */
    private inner class PurchaseUpdateListener(
        private val productDetails: GoogleProductDetails,
        private val continuation: Continuation<ProductDetailsResult<PurchaseData>>,
    ) : PurchaseListener {

        override fun onPurchasesUpdated(response: BillingResponse, purchases: List<GooglePlayPurchase>) {
            // Any code other than OK or ITEM_ALREADY_OWNED unregisters the listener and resumes
            // with an error mapped for the PURCHASE_UPDATE action. ITEM_ALREADY_OWNED goes on to
            // search the purchases just like OK.
            if (response.responseCode != BillingResponse.ResponseCode.OK &&
                response.responseCode != BillingResponse.ResponseCode.ITEM_ALREADY_OWNED
            ) {
                client?.removePurchaseUpdateListener(this)
                return continuation.resume(
                    ProductDetailsResult.Error(
                        response.toBillingError(BillingAction.PURCHASE_UPDATE)
                    )
                )
            }

            // Picks the first purchase whose product list contains the requested id; the other
            // purchases in the batch are ignored.
            val purchaseItem = purchases.firstOrNull {
                it.products.contains(productDetails.productId)
            }

            if (purchaseItem != null) {
                val publicKey = this@GooglePlayBillingFacadeImpl.publicKey.orEmpty()
                require(publicKey.isNotEmpty()) { "Set public key for inApp from google store, or testKey for tests." }

                val signatureValid = when (publicKey) {
                    // The test key skips signature verification
                    "testKey" -> true
                    else -> try {
                        // Any other key is checked against the purchase's original JSON and
                        // signature. An IOException counts as an invalid signature instead of
                        // propagating.
                        verifySignature(publicKey, purchaseItem.originalJson, purchaseItem.signature)
                    } catch (e: IOException) {
                        logger.error(
                            tag = PayCoreLogTag.IN_APP_PAYMENT,
                            message = "Got an exception trying to validate a purchase",
                            throwable = e,
                        )
                        false
                    }
                }

                if (signatureValid) {
                    when (purchaseItem.purchaseState) {
                        PurchaseState.PURCHASED -> {
                            logPurchaseEvent("Success pay: $purchaseItem")
                            client?.removePurchaseUpdateListener(this)
                            // Counts as a subscription when the original product type equals
                            // BillingClient's SUBS. The user id passed to the mapper is read when
                            // the listener resumes, not when startPayment was called.
                            val isSubscription = productDetails.original.productType == BillingClient.ProductType.SUBS
                            val data = with(mapperLazy.value) {
                                PurchaseData(
                                    purchaseItem,
                                    accountState.value.userId().orEmpty(),
                                    isSubscription,
                                )
                            }
                            continuation.resume(ProductDetailsResult.Success(data))
                        }
                        // An unspecified state is treated as final: the listener unregisters,
                        // reports the error and fails the payment.
                        PurchaseState.UNSPECIFIED_STATE -> {
                            logPurchaseEvent("Unspecified state: $purchaseItem")
                            client?.removePurchaseUpdateListener(this)
                            diagnosticReporter.report(BillingError.UnspecifiedState, purchaseItem.products)
                            continuation.resume(
                                ProductDetailsResult.Error(BillingError.UnspecifiedState)
                            )
                        }
                        // PENDING leaves the listener registered and the continuation unresumed,
                        // so a later update for the same product can still complete the payment.
                        PurchaseState.PENDING -> {
                            logPurchaseEvent("Pending purchase: $purchaseItem")
                            // do nothing, wait for next call
                        }
                        else -> {
                        }
                    }
                    // Returns after any state once the signature is valid, so the code below runs
                    // only when no matching purchase was found or the signature check failed.
                    return
                }
            }

            // If nothing matched, NoPurchase is reported with an empty product list. If a match
            // failed signature verification, PurchaseFailed is reported with that purchase's
            // products.
            client?.removePurchaseUpdateListener(this)
            return if (purchaseItem == null) {
                diagnosticReporter.report(BillingError.NoPurchase, emptyList())
                continuation.resume(ProductDetailsResult.Error(BillingError.NoPurchase))
            } else {
                diagnosticReporter.report(BillingError.PurchaseFailed, purchaseItem.products)
                continuation.resume(ProductDetailsResult.Error(BillingError.PurchaseFailed))
            }
        }

        /**
         * Logs at info level under the IN_APP_PAYMENT tag so purchase state changes appear
         * alongside the facade's errors.
         */
        private fun logPurchaseEvent(message: String) {
            logger.info(PayCoreLogTag.IN_APP_PAYMENT, message)
        }
    }
}
