/*
 * Submits a Google Play purchase receipt to the billing backend and records the outcome.
 * submitReceipt builds a request from the purchase metadata and the call parameters, runs the
 * network call on the injected IO dispatcher, and unwraps the response through handle, whose
 * callback reports transport or server errors to the diagnostic and adds an error operation to the
 * payment trace. The unwrapped DTO is mapped into a PlusPaySubmitResult, and its status selects
 * one of three private handlers, each of which appends exactly one operation to the trace and may
 * also report to the diagnostic. The mapped result is returned to the caller whichever status it
 * has.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.data

import com.yandex.plus.core.paytrace.PaymentTrace as PlusPayTrace
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePlayPaymentOperation
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.internal.network.dto.PlusPaySubmitRequest
import diagnostic.SubscriptionsApiDiagnostic
import handler.handle
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import mapper.PlusPaySubmitResultMapper
import receipt.GoogleReceiptRepository

internal class RestGoogleReceiptRepository(
    private val api: ExternalMediaBillingApi,
    private val subscriptionsApiDiagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
) : GoogleReceiptRepository {

    /**
     * Created on first access and then reused for every submit made through this repository
     * instance.
     */
    private val mapper by lazy { PlusPaySubmitResultMapper() }

    override suspend fun submitReceipt(
        purchaseData: PurchaseData,
        analyticsOrigin: String,
        clientId: String,
        locale: String,
        sessionId: String,
        paymentTrace: PlusPayTrace,
    ): PlusPaySubmitResult {
        // The request body carries the package name and the encoded signature from the purchase
        // metadata; the purchase token and product list are not sent and only appear in the trace
        // operations.
        val responsePayload = PlusPaySubmitRequest(
            packageName = purchaseData.googlePurchaseMetaData.packageName,
            analyticsOrigin = analyticsOrigin,
            signedData = purchaseData.googlePurchaseMetaData.encodedSignature,
            clientId = clientId,
            locale = locale,
            sessionId = sessionId,
        )

        // withContext moves only the API call onto the IO dispatcher; request building, mapping
        // and reporting continue in the caller's context.
        val networkResponse = withContext(ioDispatcher) {
            api.submitGoogleReceipt(responsePayload)
        }

        // Network or server errors are reported before the response is unwrapped.
        val response = networkResponse.handle { operationId, error ->
            subscriptionsApiDiagnostic.reportSubmitError(operationId, error)
            // No result has been mapped at this point, so the trace entry has a null status and a
            // null invoice id and records the error from handle instead.
            paymentTrace.addOperation(
                GooglePlayPaymentOperation.SubmitGoogleReceiptError(
                    isSubscription = purchaseData.isSubscription,
                    acknowledge = false,
                    purchaseToken = purchaseData.googlePurchaseMetaData.purchaseToken,
                    products = purchaseData.googlePurchaseMetaData.products,
                    origin = analyticsOrigin,
                    status = null,
                    invoiceId = null,
                    error = error,
                )
            )
        }

        // The mapper is called like a function, turning the response DTO into the result whose
        // status drives the branch below.
        val submitResult = mapper(response.dto)

        when (submitResult.status) {
            PlusPaySubmitResult.Status.SUCCESS -> {
                // Every branch passes response.orderId as the operation id, so diagnostics for one
                // submit can be correlated with the backend order.
                handleSubmitStatusSuccess(
                    operationId = response.orderId,
                    purchaseData = purchaseData,
                    analyticsOrigin = analyticsOrigin,
                    paymentTrace = paymentTrace,
                    result = submitResult,
                )
            }
            PlusPaySubmitResult.Status.FAIL -> {
                handleSubmitStatusFail(
                    operationId = response.orderId,
                    purchaseData = purchaseData,
                    analyticsOrigin = analyticsOrigin,
                    paymentTrace = paymentTrace,
                    result = submitResult,
                )
            }
            PlusPaySubmitResult.Status.UNKNOWN -> {
                handleSubmitStatusUnknown(
                    operationId = response.orderId,
                    purchaseData = purchaseData,
                    analyticsOrigin = analyticsOrigin,
                    paymentTrace = paymentTrace,
                    result = submitResult,
                )
            }
        }

        return submitResult
    }

    /**
     * A missing invoice is only reported; the submit is still traced as a successful
     * SubmitGoogleReceipt carrying the raw invoice id.
     */
    private fun handleSubmitStatusSuccess(
        operationId: String?,
        purchaseData: PurchaseData,
        analyticsOrigin: String,
        paymentTrace: PlusPayTrace,
        result: PlusPaySubmitResult,
    ) {
        // A successful submit is expected to carry an invoice id.
        if (result.invoiceId.isNullOrBlank()) {
            // Null, empty and whitespace-only invoice ids all trigger this report;
            // products.first() throws NoSuchElementException if the product list is empty.
            subscriptionsApiDiagnostic.reportMissingInvoice(
                operationId = operationId,
                googleProductId = purchaseData.googlePurchaseMetaData.products.first(),
                googlePurchaseToken = null,
            )
        }
        paymentTrace.addOperation(
            GooglePlayPaymentOperation.SubmitGoogleReceipt(
                isSubscription = purchaseData.isSubscription,
                acknowledge = false,
                purchaseToken = purchaseData.googlePurchaseMetaData.purchaseToken,
                products = purchaseData.googlePurchaseMetaData.products,
                origin = analyticsOrigin,
                status = result.status,
                invoiceId = result.invoiceId
            )
        )
    }

    private fun handleSubmitStatusFail(
        operationId: String?,
        purchaseData: PurchaseData,
        analyticsOrigin: String,
        paymentTrace: PlusPayTrace,
        result: PlusPaySubmitResult,
    ) {
        // A blank invoice id is turned into null for the diagnostic, for example "  " becomes
        // null, while the trace below keeps the value as received.
        subscriptionsApiDiagnostic.reportSubmitFail(
            operationId = operationId,
            invoiceId = result.invoiceId?.takeUnless { it.isBlank() },
        )
        // The error message embeds the backend status code, so a failure with code 3 is traced as
        // "Payment failed: statusCode=3".
        paymentTrace.addOperation(
            GooglePlayPaymentOperation.SubmitGoogleReceiptError(
                isSubscription = purchaseData.isSubscription,
                acknowledge = false,
                purchaseToken = purchaseData.googlePurchaseMetaData.purchaseToken,
                products = purchaseData.googlePurchaseMetaData.products,
                origin = analyticsOrigin,
                status = result.status,
                invoiceId = result.invoiceId,
                error = PlusPayException("Payment failed: statusCode=${result.statusCode}")
            )
        )
    }

    private fun handleSubmitStatusUnknown(
        operationId: String?,
        purchaseData: PurchaseData,
        analyticsOrigin: String,
        paymentTrace: PlusPayTrace,
        result: PlusPaySubmitResult,
    ) {
        // This handler only runs for the UNKNOWN status, so source is always the lowercased name
        // "unknown"; products.first() throws if the product list is empty.
        subscriptionsApiDiagnostic.reportUnexpectedStatus(
            operationId = operationId,
            googleProductId = purchaseData.googlePurchaseMetaData.products.first(),
            source = result.status.name.lowercase()
        )
        // Unlike the fail branch, no status code is included; the fixed message marks a status the
        // submit flow does not treat as success or failure.
        paymentTrace.addOperation(
            GooglePlayPaymentOperation.SubmitGoogleReceiptError(
                isSubscription = purchaseData.isSubscription,
                acknowledge = false,
                purchaseToken = purchaseData.googlePurchaseMetaData.purchaseToken,
                products = purchaseData.googlePurchaseMetaData.products,
                origin = analyticsOrigin,
                status = result.status,
                invoiceId = result.invoiceId,
                error = PlusPayException("Payment failed: got unexpected submit status")
            )
        )
    }

}
