/*
 * Adapts an optional Google Play billing client to BillingFacade. Each operation calls the client
 * when there is one; a missing client becomes Failure(BillingError.Unavailable) with an error log.
 * Every failure is passed to purchaseReporter, and the result is returned unchanged. The user id
 * for payments and purchase lookups comes from the current accountStateFlow value, or an empty
 * string when absent. startPayment suspends, and on success registers with the client a
 * PurchaseUpdateListener that carries its continuation.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import accountstate.AccountState
import accountutils.uid
import android.app.Activity
import android.content.Context
import com.yandex.plus.pay.api.google.BillingError
import billing.BillingFacade
import billing.PurchaseReporter
import com.android.billingclient.api.SkuDetails
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.internal.analytics.PayReporter
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.api.google.model.BillingResponse
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.internal.network.google.GooglePlayBillingClient
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import mapper.ProductMapper
import platform.PlatformServiceInteractor
import result.BillingResult

internal class GooglePlayBillingFacadeImpl(
    context: Context,
    reporter: PayReporter,
    private val logger: Logger,
    private val accountStateFlow: StateFlow<AccountState>,
    private val platformServiceInteractor: PlatformServiceInteractor,
) : BillingFacade {

    // No billing client is created, so every call reports that in-app payment is not initialized.
    private val billingClientLazy = lazy<GooglePlayBillingClient?> { null }
    private val mapperLazy = lazy { ProductMapper() }
    private val purchaseReporter = PurchaseReporter(reporter, logger, 0)

    /**
     * A Success passes straight through. A Failure, including the not-initialized case, is
     * reported and then returned as is.
     */
    override suspend fun completePurchase(data: PurchaseData): BillingResult<Unit> {
        return billingClientLazy.value
            ?.handlePurchase(data).orNotInitialized()
            .also { result ->
                when (result) {
                    is BillingResult.Success -> Unit
                    is BillingResult.Failure -> {
                        purchaseReporter.report(result.error)
                    }
                }
            }
    }

    override suspend fun startPayment(activity: Activity, details: SkuDetails): BillingResult<PurchaseData> {
        // The client call happens before suspendCoroutine because the block passed to
        // suspendCoroutine cannot call suspend functions.
        val purchaseData =
            billingClientLazy.value
                ?.startPayment(activity, details, accountStateFlow.value.uid.orEmpty())
                .orNotInitialized()
        return suspendCoroutine { continuation ->
            (purchaseData as? BillingResult.Success<BillingResponse>)?.let {
                // A listener is added only when payment started successfully and a client exists.
                // It keeps the SkuDetails and the continuation so the suspended call can be
                // completed from the client's update path.
                billingClientLazy.value?.let { client ->
                    val updateListener = PurchaseUpdateListener(details, continuation)
                    client.logger.debug(LogTag.Common.BILLING, "Adding purchases update listener")
                    client.purchaseUpdateListeners.add(updateListener)
                }
            }
            when (purchaseData) {
                is BillingResult.Success -> {
                    Unit
                }
                is BillingResult.Failure -> {
                    val error = purchaseData.error
                    purchaseReporter.report(error)
                    // Any error other than BillingError.Unavailable resumes the caller at once
                    // with that failure. Unavailable is only reported.
                    when (error) {
                        is BillingError.Unavailable -> {}
                        else -> {
                            continuation.resume(BillingResult.Failure(error))
                        }
                    }
                }
            }
        }
    }

    /**
     * A null receiver means no client was available. In that case the error is logged, and the
     * explicit return exits the whole function with Failure(Unavailable). A non-null result is
     * returned untouched.
     */
    private fun <R> BillingResult<R>?.orNotInitialized(): BillingResult<R> {
        return this ?: run {
            logger.error(
                tag = PayCoreLogTag.IN_APP_PAYMENT,
                message = "In app payment not initialized, " +
                    "to initialize add call in PlusPay.init { withInAppPayConfiguration() }.",
            )
            return BillingResult.Failure(BillingError.Unavailable)
        }
    }

    /**
     * An inner class, so each listener also holds a reference to this facade.
     */
    inner class PurchaseUpdateListener(
        val productDetails: SkuDetails,
        val continuation: Continuation<BillingResult<PurchaseData>>,
    )

    override suspend fun getProductList(
        productIds: List<String>,
        productType: PlusPayInAppProductType,
    ): BillingResult<List<SkuDetails>> {
        return billingClientLazy.value
            ?.getProductList(productIds, productType)
            .orNotInitialized()
            .also { result ->
                when (result) {
                    is BillingResult.Success -> Unit
                    is BillingResult.Failure -> {
                        purchaseReporter.report(result.error)
                    }
                }
            }
    }

    override suspend fun getPurchasesByProductType(
        productType: PlusPayInAppProductType,
    ): BillingResult<List<PurchaseData>> {
        // A missing uid becomes an empty string rather than stopping the lookup.
        return billingClientLazy.value
            ?.getPurchases(productType, accountStateFlow.value.uid.orEmpty())
            .orNotInitialized()
            .also { result ->
                when (result) {
                    is BillingResult.Success -> Unit
                    is BillingResult.Failure -> {
                        purchaseReporter.report(result.error)
                    }
                }
            }
    }
}
