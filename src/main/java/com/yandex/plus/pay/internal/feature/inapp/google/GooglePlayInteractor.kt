/*
 * Starts a Google Play subscription purchase for one offer and turns the store receipt into a
 * payment order. buy launches a coroutine in the caller's scope, resolves an origin, and builds a
 * PayModel. The PayModel's submitGoogleReceipt lambda posts the purchase token to the billing API,
 * maps the reply and passes it to handleSubmitResult. A SUCCESS submit then waits in
 * waitForSubscriptionSync for the subscription to sync. FAIL and UNKNOWN statuses become error
 * orders. The launched coroutine stays suspended while the purchase runs, with a PayModelCallback
 * registered on the model.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.analytics.PayReporter
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import com.yandex.plus.pay.internal.network.PlusPayApiProvider
import com.yandex.plus.pay.internal.network.dto.PlusPaySubmitRequest
import com.yandex.plus.pay.internal.utils.unwrapResponse
import com.yandex.plus.pay.legacy.api.GoogleBuyInfo
import com.yandex.plus.pay.legacy.api.ProductType
import com.yandex.plus.pay.legacy.model.google.PayModel
import com.yandex.plus.pay.legacy.model.google.PayStoreModel
import mappers.PlusPaySubmitResultMapper
import origin.OriginProvider
import billing.BillingFacade
import billing.InAppInteractor
import com.yandex.plus.core.analytics.logging.Logger
import sync.SubscriptionSyncInteractor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * mainDispatcher is only passed on to PayModel and GooglePlayBuyStarter. ioDispatcher is used here
 * only for the receipt submission call.
 */
internal class GooglePlayInteractor(
    private val originProvider: OriginProvider,
    private val billingFacade: BillingFacade,
    private val apiProvider: PlusPayApiProvider,
    private val reporter: PayReporter,
    private val subscriptionSyncInteractor: SubscriptionSyncInteractor,
    private val logger: Logger,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : InAppInteractor {

    /**
     * The mapper is built on first use, which is the first receipt mapped, and that one instance
     * is reused for later submits.
     */
    private val mapper by lazy { PlusPaySubmitResultMapper(reporter, logger) }

    override fun buy(
        purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
        analyticsParams: PlusPayPaymentAnalyticsParams,
        paymentCallback: PayModel.PlusPayPaymentCallback,
        syncTypes: Set<SyncType>,
        scope: CoroutineScope,
    ) {
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start buying in apps.", null)
        // The product type is always SUBSCRIPTION, whatever the purchase option. Only the option
        // id is taken from it.
        val buyParams = GoogleBuyInfo(
            productId = purchaseOption.id,
            productType = ProductType.SUBSCRIPTION
        )

        // buy returns at once, and the purchase runs in the caller's scope. Cancelling that scope
        // cancels the suspended wait below, which removes the callback.
        scope.launch {
            // The origin is resolved once for each buy. The lambda captures it, so every receipt
            // submitted through this PayModel sends the same origin.
            val origin = originProvider.provideOrigin(
                analyticsParams,
                purchaseOption
            )
            logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start in-app submit: origin = $origin")

            val payModel = PayModel(
                submitGoogleReceipt = { info ->
                    logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start submitGoogleReceipt. OrderId = ${info.purchase.orderId}")
                    withContext(ioDispatcher) {
                        // runCatching also catches CancellationException, which is why the failure
                        // handler must sort cancellations out before reporting.
                        runCatching {
                            apiProvider.externalMediaBillingApi
                                .submitGoogleReceipt(
                                    PlusPaySubmitRequest(
                                        purchaseToken = info.purchase.purchaseToken,
                                        origin = origin,
                                        platformProductId = info.purchase.productId
                                    )
                                )
                                .unwrapResponse(reporter)
                                .let(mapper::map)
                                .let { handleSubmitResult(it, syncTypes) }
                        }
                            .onFailure { throwable ->
                                // Timeouts are reported like other failures; any other cancellation passes through
                                if (throwable is CancellationException && throwable !is TimeoutCancellationException) throw throwable
                                // Any failure inside the block is reported as
                                // SUBMIT_RECEIPT_GOOGLE, including failures from mapping, status
                                // handling or sync waiting. getOrThrow then rethrows the original
                                // error to whoever invoked submitGoogleReceipt.
                                PayReporter.errorReporter.report(
                                    reporter.diagnostic,
                                    PayReporter.ApiMethod.SUBMIT_RECEIPT_GOOGLE
                                )
                            }.getOrThrow()
                    }
                },
                payModelStore = PayStoreModel(billingFacade, buyParams.productId, logger),
                listener = paymentCallback,
                reporter = reporter,
                logger = logger,
                scope = scope,
                mainDispatcher = mainDispatcher
            )
            logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Start GooglePayActivity. OfferId = ${buyParams.productId}")
            // The starter is used only as a holder for payModel and mainDispatcher while the
            // callback is built.
            val starter = GooglePlayBuyStarter(payModel, mainDispatcher)
            // Suspends until the attached callback resumes the continuation
            suspendCancellableCoroutine<Unit> { continuation ->
                val callback = GooglePlayBuyStarter.PayModelCallback(
                    starter.payModel,
                    buyParams,
                    continuation,
                    starter.mainDispatcher
                )
                starter.payModel.logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Attach callback")
                // The callback is registered before buy is called, so it is already in the list
                // when the purchase begins.
                starter.payModel.callbacks.add(callback)
                starter.payModel.buy(buyParams)
                // The cancellation handler is set after buy returns. On cancellation it takes the
                // callback out of the model's list so the model no longer holds this continuation.
                continuation.invokeOnCancellation { starter.payModel.callbacks.remove(callback) }
            }
        }
    }

    private suspend fun handleSubmitResult(
        submitResult: PlusPaySubmitResult,
        syncTypes: Set<SyncType>
    ): PlusPayPaymentOrder {
        // The when covers all three statuses, and each branch yields the order that is returned.
        val orderStatus = when (submitResult.status) {
            PlusPaySubmitResult.Status.SUCCESS -> {
                // A blank invoiceId is only reported. The flow still goes on and awaits sync with
                // that blank id.
                if (submitResult.invoiceId.isBlank()) {
                    PayReporter.errorReporter.report(
                        reporter.diagnostic,
                        PayReporter.ApiMethod.ORDER_ID_MISSING
                    )
                }
                waitForSubscriptionSync(submitResult, syncTypes)
            }
            PlusPaySubmitResult.Status.FAIL -> {
                // Only FAIL sends the ORDER error report. UNKNOWN below returns an error order
                // without reporting anything.
                PayReporter.errorReporter.report(
                    reporter.diagnostic,
                    PayReporter.ApiMethod.ORDER
                )
                // The message carries the server's statusCode. For example, a statusCode of 3
                // gives "Payment failed: statusCode=3".
                PlusPayPaymentOrder(
                    submitResult.invoiceId,
                    OrderStatus.Error(PlusPayException("Payment failed: statusCode=${submitResult.statusCode}"))
                )
            }
            PlusPaySubmitResult.Status.UNKNOWN -> PlusPayPaymentOrder(
                invoiceId = submitResult.invoiceId,
                status = OrderStatus.Error(
                    exception = PlusPayException("Payment failed: got unexpected submit status")
                )
            )
        }
        return orderStatus
    }

    private suspend fun waitForSubscriptionSync(
        submitResult: PlusPaySubmitResult,
        syncTypes: Set<SyncType>
    ): PlusPayPaymentOrder {
        // awaitSync suspends on the IO context inherited from submitGoogleReceipt until sync
        // finishes for this invoiceId and the requested syncTypes. If it throws, the failure goes
        // through the report path in submitGoogleReceipt.
        val subscriptionInfo: PlusPaySubscriptionInfo = subscriptionSyncInteractor
            .awaitSync(
                submitResult.invoiceId,
                syncTypes,
                SubscriptionSyncInteractor.Default
            )
        // Only a HOLD subscription status gives OrderStatus.Success. Any other status gives an
        // error whose message lists both the subscription status and its statusCode.
        return if (subscriptionInfo.status == PlusPaySubscriptionInfo.SubscriptionStatus.HOLD) {
            PlusPayPaymentOrder(
                invoiceId = submitResult.invoiceId,
                status = OrderStatus.Success
            )
        } else PlusPayPaymentOrder(
            invoiceId = submitResult.invoiceId,
            status = OrderStatus.Error(
                exception = PlusPayException(
                    "Payment failed: subscriptionStatus=${subscriptionInfo.status}, statusCode=${subscriptionInfo.statusCode}"
                )
            )
        )
    }
}
