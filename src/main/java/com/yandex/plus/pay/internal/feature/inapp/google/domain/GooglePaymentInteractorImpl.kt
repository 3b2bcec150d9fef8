/*
 * Runs a subscription purchase, submits its receipt and consumes a purchase through a billing
 * facade and a receipt repository. Each step turns a failed result into its own exception type.
 * performPurchase turns the activity launcher's callback into a suspending call that resumes once
 * the billing flow answers. The PurchaseData it returns is the input that submitReceipt and
 * consumePurchase take.
 */
package com.yandex.plus.pay.internal.feature.inapp.google.domain

import com.yandex.plus.home.common.utils.ActivityRequiredActionLauncherImpl
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PurchaseData
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import jobs.cancelJob
import errors.mapError
import billing.BillingFacade
import purchaseparams.PurchaseParams
import billingresult.ProductDetailsResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import receipts.GoogleReceiptRepository
import com.yandex.plus.core.paytrace.PaymentTrace
import interactors.GooglePaymentInteractor

internal class GooglePaymentInteractorImpl(
    private val billingFacade: BillingFacade,
    private val googleReceiptRepository: GoogleReceiptRepository,
    private val mainDispatcher: CoroutineDispatcher
) : GooglePaymentInteractor {

    override suspend fun performPurchase(
        subscription: GoogleProductDetails.Subscription,
        selectedOfferToken: String,
        trace: PaymentTrace
    ): PurchaseData {
        // A fresh launcher per call gives each purchase its own job, so cancelling one purchase
        // stops only that launcher.
        val activityLauncher = ActivityRequiredActionLauncherImpl(mainDispatcher)
        // The caller stays suspended until the launcher's callback resumes the continuation with
        // the purchase data or with an exception.
        return suspendCancellableCoroutine { cont ->
            activityLauncher.launch { activity ->
                val result = billingFacade.launchPurchaseFlow(
                    activity,
                    PurchaseParams.Subscription(subscription, selectedOfferToken),
                    trace
                )

                // A Success result resumes with its value and an Error result resumes with a
                // GooglePurchaseException wrapping the billing error.
                if (result is ProductDetailsResult.Success) {
                    cont.resume(result.value)
                }
                if (result is ProductDetailsResult.Error) {
                    cont.resumeWithException(GooglePurchaseException(result.error))
                }

                // Stop the launcher's work if the caller gives up waiting
                cont.invokeOnCancellation {
                    cancelJob(activityLauncher.job)
                }
            }
        }
    }

    override suspend fun submitReceipt(
        data: PurchaseData,
        orderId: String,
        productId: String,
        currency: String,
        price: String,
        trace: PaymentTrace
    ): PlusPaySubmitResult {
        // Any failure from the repository is first captured as a Result so it can be mapped in one
        // place below.
        val result = try {
            Result.success(googleReceiptRepository.submitReceipt(data, orderId, productId, currency, price, trace))
        } catch (e: TimeoutCancellationException) {
            // A timeout is reported as a submit failure instead of cancelling the caller
            Result.failure(e)
        } catch (e: CancellationException) {
            // This catch must stay after the timeout catch: TimeoutCancellationException is a
            // subclass, so putting this one first would rethrow timeouts instead of reporting
            // them. Ordinary cancellation is rethrown so it reaches the caller.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // On failure the error is mapped and thrown as GoogleSubmitReceiptException, and on
        // success getOrThrow returns the submit result.
        return result.onFailure { throw GoogleSubmitReceiptException(mapError(it)) }.getOrThrow()
    }

    override suspend fun consumePurchase(data: PurchaseData, trace: PaymentTrace) {
        // The success value is not used, so the method returns Unit and signals failure only by
        // throwing GoogleConsumeException.
        val result = billingFacade.consumePurchase(data, trace)
        if (result is ProductDetailsResult.Success) {
            result.value
        }
        if (result is ProductDetailsResult.Error) {
            throw GoogleConsumeException(result.error)
        }
    }
}
