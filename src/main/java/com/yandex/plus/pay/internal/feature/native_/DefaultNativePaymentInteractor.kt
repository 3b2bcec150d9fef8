/*
 * Runs a native in-app purchase in two stages: it submits the payment to the billing API, and
 * then, unless the submit produced an error order, waits for the subscription sync to finish. The
 * submit response is mapped into a PlusPaySubmitResult, and one of three handlers turns that into
 * a PlusPayPaymentOrder. While the sync runs, the listener's status updates drive showing,
 * replacing and hiding of a 3DS step in the FlowContainer; a local redirect url captured by the
 * listener tracks which step is on screen. Both stages record their outcomes as operations on the
 * caller's PaymentTrace.
 */
package com.yandex.plus.pay.internal.feature.native_

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.model.OrderStatus
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.PlusPayPaymentOrder
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo.SubscriptionStatus
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import diagnostic.SubscriptionsApiDiagnostic
import flow.FlowContainer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import com.yandex.plus.core.analytics.logging.Logger
import mapper.PlusPaySubmitResultMapper
import network.handleNetworkResponse
import origin.CardStateInteractorImpl
import com.yandex.plus.core.paytrace.PaymentTrace
import sync.SubscriptionSyncInteractor

/**
 * Holds no state between calls apart from the lazily built mapper, so each buy call is driven only
 * by its arguments and the injected collaborators.
 */
internal class DefaultNativePaymentInteractor(
    private val originProvider: CardStateInteractorImpl,
    private val subscriptionSyncInteractor: SubscriptionSyncInteractor,
    private val logger: Logger,
    private val billingApi: ExternalMediaBillingApi,
    private val subscriptionsApiDiagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Built on the first submit and reused by every later submit on this instance.
     */
    private val mapper: PlusPaySubmitResultMapper by lazy { PlusPaySubmitResultMapper() }

    /**
     * The order returned is an error either when the submit stage fails or when the subscription
     * ends in any status other than HOLD; otherwise it is Success and carries the submit's invoice
     * id.
     */
    suspend fun buy(
        purchaseOption: PurchaseOption,
        buyingParams: PlusPayPaymentAnalyticsParams,
        paymentMethodId: String,
        flowContainer: FlowContainer,
        requiredSyncTypesForSuccess: Set<SyncType>,
        paymentTrace: PaymentTrace,
    ): PlusPayPaymentOrder {
        val origin = originProvider.getOrigin(buyingParams, purchaseOption)
        logger.log(PayCoreLogTag.NATIVE_PAYMENT, message = "Start buying: origin=$origin")

        val paymentOrder = submitPayment(
            purchaseOption,
            paymentMethodId,
            origin,
            paymentTrace,
        )
        // A failed submit is returned unchanged, so the sync wait and its trace operations are
        // never reached for it.
        if (paymentOrder.status is OrderStatus.Error) return paymentOrder

        val invoiceId = paymentOrder.invoiceId.orEmpty()
        val subscriptionInfo = waitForSubscriptionSync(
            invoiceId = invoiceId,
            requiredSyncTypesForSuccess = requiredSyncTypesForSuccess,
            paymentTrace = paymentTrace,
            flowContainer = flowContainer,
        )
        // Only HOLD counts as success here; for example, a sync that ends in WAIT_FOR_PAYMENT
        // takes the else branch and yields an error order.
        return if (subscriptionInfo.status == SubscriptionStatus.HOLD) {
            // The status recorded is the submit-stage order status, not the subscription status.
            paymentTrace.addOperation(
                NativePaymentOperation.WaitForSubscription(
                    purchaseOption = purchaseOption,
                    paymentMethodId = paymentMethodId,
                    status = paymentOrder.status.toOperationStatus(),
                    invoiceId = paymentOrder.invoiceId,
                    syncTypes = requiredSyncTypesForSuccess,
                )
            )
            PlusPayPaymentOrder(paymentOrder.invoiceId, OrderStatus.Success)
        } else {
            // The message includes both subscription status and status code so that the trace
            // error shows why the wait did not reach HOLD.
            val exception = PlusPayException("Payment failed: subscriptionStatus=${subscriptionInfo.status}, " +
                "statusCode=${subscriptionInfo.statusCode}")
            paymentTrace.addOperation(
                NativePaymentOperation.WaitForSubscriptionError(
                    purchaseOption,
                    paymentMethodId,
                    paymentOrder.status.toOperationStatus(),
                    paymentOrder.invoiceId,
                    requiredSyncTypesForSuccess,
                    exception,
                )
            )
            PlusPayPaymentOrder(paymentOrder.invoiceId, OrderStatus.Error(exception))
        }
    }

    private suspend fun submitPayment(
        purchaseOption: PurchaseOption,
        paymentMethodId: String,
        origin: String,
        paymentTrace: PaymentTrace,
    ): PlusPayPaymentOrder {
        logger.log(PayCoreLogTag.NATIVE_PAYMENT, message = "Start native payment submit. purchaseOption = $purchaseOption, " +
                "paymentMethodId = $paymentMethodId, origin = $origin")
        // The billing call runs on the IO dispatcher; the error callback reports to diagnostics
        // and the trace from inside that context.
        val networkResult = withContext(ioDispatcher) {
            billingApi.submitNativePayment(
                purchaseOption.id,
                purchaseOption.meta.productTarget,
                paymentMethodId,
                origin,
            ).handleNetworkResponse { message, cause ->
                subscriptionsApiDiagnostic.onSubmitError(message, cause)
                // Status and invoice id are null because this path has no parsed response to take
                // them from.
                paymentTrace.addOperation(
                    NativePaymentOperation.SubmitNativePaymentError(
                        purchaseOption = purchaseOption,
                        paymentMethodId = paymentMethodId,
                        status = null,
                        invoiceId = null,
                        error = cause,
                    )
                )
            }
        }
        // The pair holds the response body to map and a payment id, which is passed only to the
        // diagnostics calls.
        val (submitDto, paymentId) = networkResult

        val submitStatus = mapper(submitDto)
        // The when is exhaustive over the three submit statuses, so adding a status forces a new
        // handler here.
        return when (submitStatus.status) {
            PlusPaySubmitResult.Status.SUCCESS -> handleSubmitStatusSuccess(paymentId, purchaseOption, paymentMethodId, paymentTrace, submitStatus)
            PlusPaySubmitResult.Status.FAIL -> handleSubmitStatusFail(paymentId, purchaseOption, paymentMethodId, paymentTrace, submitStatus)
            PlusPaySubmitResult.Status.UNKNOWN -> handleSubmitStatusUnknown(paymentId, purchaseOption, paymentMethodId, paymentTrace, submitStatus)
        }
    }

    /**
     * The order is Success whatever the invoice id, and that id becomes the key for the sync wait
     * in buy.
     */
    private fun handleSubmitStatusSuccess(
        paymentId: String?,
        purchaseOption: PurchaseOption,
        paymentMethodId: String,
        paymentTrace: PaymentTrace,
        submitStatus: PlusPaySubmitResult,
    ): PlusPayPaymentOrder {
        if (submitStatus.invoiceId.isBlank()) {
            subscriptionsApiDiagnostic.onSubmitSuccess(paymentId, purchaseOption.id, paymentMethodId)
        }
        paymentTrace.addOperation(
            NativePaymentOperation.SubmitNativePayment(
                purchaseOption = purchaseOption,
                paymentMethodId = paymentMethodId,
                status = submitStatus.status,
                invoiceId = submitStatus.invoiceId,
            )
        )
        return PlusPayPaymentOrder(submitStatus.invoiceId, OrderStatus.Success)
    }

    /**
     * Reports the failure to diagnostics, then records the same exception in the trace and in the
     * returned order, so both show one error.
     */
    private fun handleSubmitStatusFail(
        paymentId: String?,
        purchaseOption: PurchaseOption,
        paymentMethodId: String,
        paymentTrace: PaymentTrace,
        submitStatus: PlusPaySubmitResult,
    ): PlusPayPaymentOrder {
        subscriptionsApiDiagnostic.onSubmitFail(paymentId, purchaseOption.id, paymentMethodId)
        val exception = PlusPayException("Payment failed: statusCode=${submitStatus.statusCode}")
        paymentTrace.addOperation(
            NativePaymentOperation.SubmitNativePaymentError(
                purchaseOption = purchaseOption,
                paymentMethodId = paymentMethodId,
                status = submitStatus.status,
                invoiceId = submitStatus.invoiceId,
                error = exception,
            )
        )
        return PlusPayPaymentOrder(submitStatus.invoiceId, OrderStatus.Error(exception))
    }

    private fun handleSubmitStatusUnknown(
        paymentId: String?,
        purchaseOption: PurchaseOption,
        paymentMethodId: String,
        paymentTrace: PaymentTrace,
        submitStatus: PlusPaySubmitResult,
    ): PlusPayPaymentOrder {
        // The enum name is lowercased for diagnostics, for example UNKNOWN becomes "unknown".
        val statusLowerCase = submitStatus.status.name.lowercase()
        subscriptionsApiDiagnostic.onSubmitUnknown(paymentId, purchaseOption.id, paymentMethodId, statusLowerCase)
        // The message is fixed and does not include the status code, unlike the FAIL path.
        val exception = PlusPayException("Payment failed: got unexpected submit status")
        paymentTrace.addOperation(
            NativePaymentOperation.SubmitNativePaymentError(
                purchaseOption = purchaseOption,
                paymentMethodId = paymentMethodId,
                status = submitStatus.status,
                invoiceId = submitStatus.invoiceId,
                error = exception,
            )
        )
        return PlusPayPaymentOrder(submitStatus.invoiceId, OrderStatus.Error(exception))
    }

    // Shows, replaces or hides the 3DS step depending on how the redirect url changed.
    private suspend fun handleNew3dsUrl(
        invoiceId: String,
        new3dsUrl: String?,
        old3dsUrl: String?,
        paymentTrace: PaymentTrace,
        flowContainer: FlowContainer,
    ) {
        // Cases are checked in order, so the second branch only sees a non-null old url. With old
        // null and new "a", the step is shown; with old "a" and new "b", it is hidden and then
        // shown again; with old "a" and new null, it is hidden; with equal urls, or both null,
        // nothing happens.
        when {
            new3dsUrl != null && old3dsUrl == null -> {
                flowContainer.show3dsStep(invoiceId, new3dsUrl)
                paymentTrace.addOperation(NativePaymentOperation.Show3ds)
            }

            // Hide goes before show so that the old step is never left under the new one.
            new3dsUrl != null && old3dsUrl != new3dsUrl -> {
                flowContainer.hide3dsStep(invoiceId)
                paymentTrace.addOperation(NativePaymentOperation.Hide3ds)
                flowContainer.show3dsStep(invoiceId, new3dsUrl)
                paymentTrace.addOperation(NativePaymentOperation.Show3ds)
            }

            new3dsUrl == null && old3dsUrl != null -> {
                flowContainer.hide3dsStep(invoiceId)
                paymentTrace.addOperation(NativePaymentOperation.Hide3ds)
            }
        }
    }

    /**
     * Returns the last info given by the sync interactor; 3DS steps shown during the wait are
     * hidden before returning.
     */
    private suspend fun waitForSubscriptionSync(
        invoiceId: String,
        requiredSyncTypesForSuccess: Set<SyncType>,
        paymentTrace: PaymentTrace,
        flowContainer: FlowContainer,
    ): PlusPaySubscriptionInfo {
        // Redirect url of the 3DS step currently shown, if any.
        var current3dsUrl: String? = null

        // The listener may run many times during this call, and each run updates current3dsUrl,
        // which the check after the call reads.
        val subscriptionInfo = subscriptionSyncInteractor.syncSubscription(
            invoiceId,
            requiredSyncTypesForSuccess,
            paymentTrace,
            listener = object : SubscriptionSyncInteractor.Listener {
                override suspend fun onNewSubscriptionInfo(info: PlusPaySubscriptionInfo) {
                    // Any status other than WAIT_FOR_PAYMENT means no 3DS step should be visible,
                    // so a shown one is hidden and the tracked url is cleared.
                    if (info.status != SubscriptionStatus.WAIT_FOR_PAYMENT) {
                        current3dsUrl?.let { url ->
                            handleNew3dsUrl(invoiceId, null, url, paymentTrace, flowContainer)
                        }
                        current3dsUrl = null
                    } else {
                        // A WAIT_FOR_PAYMENT update without 3DS info yields null here, which hides
                        // a step that is currently shown.
                        val received3dsUrl = info.trust3dsInfo?.redirectUrl
                        handleNew3dsUrl(invoiceId, received3dsUrl, current3dsUrl, paymentTrace, flowContainer)
                        // The url is saved after handling so that the next update is compared
                        // against what is now on screen.
                        current3dsUrl = received3dsUrl
                    }
                }
            },
        )

        // Covers a sync that ends while a step is still shown; this hide adds no Hide3ds operation
        // to the trace.
        if (current3dsUrl != null) {
            flowContainer.hide3dsStep(invoiceId)
        }

        return subscriptionInfo
    }

    /**
     * Converts the public order status into the trace's own status type, keeping the exception for
     * errors.
     */
    private fun OrderStatus.toOperationStatus(): NativePaymentOperation.OrderStatus =
        when (this) {
            is OrderStatus.Success -> NativePaymentOperation.OrderStatus.Success
            is OrderStatus.Error -> NativePaymentOperation.OrderStatus.Error(exception)
        }
}
