/*
 * Runs one Google Play subscription purchase as a cold flow of InAppPaymentState: Pending first,
 * Processing once the store has sold the product, and then a Success or Error state on each path
 * that returns normally. Each step either produces what the next step needs or emits an error and
 * returns from the flow, so nothing after a failed step runs. Every collection repeats the whole
 * purchase from the product lookup. billingFacade handles the store calls, receiptRepository and
 * subscriptionSyncInteractor handle the backend, and all of them get the same trace.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import billing.BillingFacade
import billing.InAppPaymentSession
import billing.InAppPaymentState
import billingresult.ProductDetailsResult
import cache.ResetCacheInteractor
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.internal.model.PlusPaySubmitResult
import com.yandex.plus.pay.internal.model.PlusPaySubscriptionInfo
import java.util.Locale
import kotlinx.coroutines.CancellationException
import origin.CardStateInteractorImpl
import receipt.GoogleReceiptRepository
import sync.SubscriptionSyncInteractor
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.common.utils.LastOpenActivityProvider
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.google.BillingError
import com.yandex.plus.pay.api.google.model.BillingResponse.ResponseCode
import com.yandex.plus.pay.api.google.model.GoogleProductDetails
import com.yandex.plus.pay.api.google.model.PaymentRequest
import com.yandex.plus.pay.api.model.GooglePlayError
import com.yandex.plus.pay.api.model.PlusPayInAppProductType
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * A Google Play subscription purchase of [option]: its product is looked up in the store, bought in the
 * store's dialog over the screen open last and handed to the backend, whose invoice for it is polled until it
 * settles; only a paid one (HOLD) is acknowledged in the store, and the user's subscriptions are read again.
 * The store's refusals end it with the matching [GooglePlayError], the backend's with a failure.
 */
internal class GooglePaymentSession(
    private val option: PurchaseOption,
    private val params: PlusPayPaymentAnalyticsParams,
    private val purchaseSessionId: UUID,
    private val billingFacade: BillingFacade,
    private val receiptRepository: GoogleReceiptRepository,
    private val subscriptionSyncInteractor: SubscriptionSyncInteractor,
    private val syncSubscriptionsInteractor: ResetCacheInteractor,
    private val logger: Logger,
    private val syncTypes: Set<SyncType>,
    private val trace: PaymentTrace,
    private val mainDispatcher: CoroutineDispatcher,
) : InAppPaymentSession {

    override val state: Flow<InAppPaymentState> = flow {
        // Pending goes out before any store call; GooglePaymentSessionInteractor ignores it.
        emit(InAppPaymentState.Pending)
        // Only option.id is requested, but the list is still searched by productId. An empty list,
        // or one without that id, ends the purchase as PRODUCT_UNAVAILABLE, and a lookup error
        // goes through toGooglePlayError.
        val details = when (val result = billingFacade.getProductDetailsList(listOf(option.id), PlusPayInAppProductType.SUBSCRIPTION, trace)) {
            is ProductDetailsResult.Error -> return@flow emit(InAppPaymentState.Error.BillingError(result.error.toGooglePlayError()))
            is ProductDetailsResult.Success -> result.value.firstOrNull { it.productId == option.id }
                ?: return@flow emit(InAppPaymentState.Error.BillingError(GooglePlayError.PRODUCT_UNAVAILABLE))
        }
        // The token is null when the details are not a Subscription or list no offers. Only the
        // first offer's token is used, and a null token is passed into the PaymentRequest as it
        // is.
        val offerToken = (details as? GoogleProductDetails.Subscription)?.offers?.firstOrNull()?.offerToken
        // The store's dialog opens over the screen open last; without one the purchase cannot start.
        val purchase = withContext(mainDispatcher) {
            // first() takes the current value of lastOpenedActivity. A null activity makes the
            // whole block null, so startPayment is never called.
            val activity = LastOpenActivityProvider.lastOpenedActivity.first() ?: return@withContext null
            // Only the activity lookup and startPayment run on mainDispatcher; every other step
            // stays on the collector's dispatcher.
            billingFacade.startPayment(activity, PaymentRequest(details, offerToken), trace)
        } ?: return@flow emit(InAppPaymentState.Error.Failure(IllegalStateException("No screen to show Google Play's purchase over")))
        // A store error here with USER_CANCELED maps to CANCEL, which the interactor reports as
        // onCancelled instead of a buy error.
        val data = when (purchase) {
            is ProductDetailsResult.Error -> return@flow emit(InAppPaymentState.Error.BillingError(purchase.error.toGooglePlayError()))
            is ProductDetailsResult.Success -> purchase.value
        }
        // The interactor turns Processing into onSubmitStarted, so the caller learns the store
        // step is done before the backend is asked.
        emit(InAppPaymentState.Processing)
        // The backend checks the purchase and makes its invoice; the subscription is bought once the invoice is paid (HOLD).
        val token = data.purchase.purchaseToken
        // A new CardStateInteractorImpl is made on every run. The same origin goes to the backend
        // and into whichever trace operation is recorded below.
        val origin = CardStateInteractorImpl().getOrigin(params, option)
        val order = try {
            // The language tag comes from the device's default locale, for example en-US. The
            // purchase session id is sent as its UUID string.
            val submitted = receiptRepository.submitReceipt(data, origin, data.userId, Locale.getDefault().toLanguageTag(), purchaseSessionId.toString(), trace)
            when (submitted.status) {
                // Only SUCCESS continues, pairing the submit result with the subscription info
                // that syncSubscription returns for its invoice.
                PlusPaySubmitResult.Status.SUCCESS -> submitted to subscriptionSyncInteractor.syncSubscription(submitted.invoiceId, syncTypes, trace, NoUpdates)
                // FAIL and UNKNOWN throw so that the catch below turns them into Failure, like any
                // backend exception.
                PlusPaySubmitResult.Status.FAIL -> throw PlusPayException("Payment failed: statusCode=${submitted.statusCode}")
                PlusPaySubmitResult.Status.UNKNOWN -> throw PlusPayException("Payment failed: got unexpected submit status")
            }
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come first.
            // Cancelling the collector then stops the flow instead of emitting Failure.
            throw e
        } catch (e: Exception) {
            // Any other exception, including a network one, becomes Failure. The interactor
            // reports PlusPayNetworkException as CONNECTION_ERROR and anything else as
            // BILLING_INTERNAL_ERROR at the SUBMIT step.
            return@flow emit(InAppPaymentState.Error.Failure(e))
        }
        val (submitted, subscription) = order
        logger.log(PayCoreLogTag.IN_APP_PAYMENT, "Purchase ${option.id} ($purchaseSessionId, $syncTypes): invoice ${submitted.invoiceId} ${subscription.status}")
        // Any status other than HOLD ends the purchase here, so the purchase is neither
        // acknowledged nor followed by a cache reset.
        if (subscription.status != PlusPaySubscriptionInfo.SubscriptionStatus.HOLD) {
            val error = PlusPayException("Payment failed: subscriptionStatus=${subscription.status}, statusCode=${subscription.statusCode}")
            // The error operation carries the same fields as the WaitForSubscription operation
            // recorded on success, plus the exception.
            trace.addOperation(
                GooglePlayPaymentOperation.WaitForSubscriptionError(
                    data.isSubscription, false, token, data.purchase.products, origin, submitted.status, submitted.invoiceId, syncTypes, error,
                ),
            )
            // The caller gets the purchase token and NO_SUBSCRIPTION, whatever status the backend
            // returned.
            return@flow emit(InAppPaymentState.Error.InvalidSubscriptionStatus(token, SubscriptionStatus.NO_SUBSCRIPTION))
        }
        trace.addOperation(
            GooglePlayPaymentOperation.WaitForSubscription(
                data.isSubscription, false, token, data.purchase.products, origin, submitted.status, submitted.invoiceId, syncTypes,
            ),
        )
        // Only a paid purchase is acknowledged in the store.
        val completed = billingFacade.completePurchase(data, trace)
        // The cache reset runs whether or not the acknowledgement succeeded, and before the last
        // state is emitted.
        syncSubscriptionsInteractor.resetCache()
        // An acknowledgement error yields BillingError even though the invoice is already paid.
        // Success carries the token and the invoice id that the interactor builds its order from.
        emit(
            when (completed) {
                is ProductDetailsResult.Success -> InAppPaymentState.Success(token, submitted.invoiceId)
                is ProductDetailsResult.Error -> InAppPaymentState.Error.BillingError(completed.error.toGooglePlayError())
            },
        )
    }

    /**
     * Passed to syncSubscription so that intermediate subscription updates are ignored; only the
     * returned info is checked.
     */
    private object NoUpdates : SubscriptionSyncInteractor.Listener {
        override suspend fun onNewSubscriptionInfo(info: PlusPaySubscriptionInfo) = Unit
    }

    /**
     * Maps in two steps. The error's kind either yields a store response code or decides the
     * result at once, and then the code picks the error; for example, Store with USER_CANCELED
     * gives CANCEL. The interactor converts results with ErrorStatus.valueOf(name), so each
     * GooglePlayError returned here needs an ErrorStatus of the same name.
     */
    private fun BillingError.toGooglePlayError(): GooglePlayError {
        val code = when (this) {
            is BillingError.Store -> billingResult.responseCode
            is BillingError.Response -> response.responseCode
            is BillingError.ResponseError -> response.responseCode
            is BillingError.Unavailable, is BillingError.NotInitialized -> return GooglePlayError.BILLING_UNAVAILABLE
            is BillingError.UnspecifiedState, is BillingError.PurchaseUnspecifiedState -> return GooglePlayError.PURCHASE_UNSPECIFIED_STATE
            else -> return GooglePlayError.BILLING_INTERNAL_ERROR
        }
        return when (code) {
            ResponseCode.USER_CANCELED -> GooglePlayError.CANCEL
            ResponseCode.BILLING_UNAVAILABLE -> GooglePlayError.BILLING_UNAVAILABLE
            ResponseCode.ITEM_UNAVAILABLE -> GooglePlayError.PRODUCT_UNAVAILABLE
            // These three connection codes give CONNECTION_ERROR. Any code not listed, and any
            // error kind not listed above, gives BILLING_INTERNAL_ERROR.
            ResponseCode.SERVICE_DISCONNECTED, ResponseCode.SERVICE_UNAVAILABLE, ResponseCode.NETWORK_ERROR -> GooglePlayError.CONNECTION_ERROR
            else -> GooglePlayError.BILLING_INTERNAL_ERROR
        }
    }
}
