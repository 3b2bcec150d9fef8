package com.yandex.plus.pay.internal

import android.content.Context
import billing.InAppPaymentSession
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.strings.PlusSdkBrandType
import com.yandex.plus.core.user.SubscriptionStatus
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.analytics.PlusPayAnalyticsParams
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.api.model.PlusPayOffers.PlusPayOffer.PurchaseOption
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.internal.di.PlusPaySdkComponentFactory
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentSession
import com.yandex.plus.pay.internal.feature.native_.NativePaymentSessionImpl
import com.yandex.plus.core.dispatchers.PlusDispatchersProvider
import interactor.GoogleConfigInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.StateFlow
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.paytrace.PaymentTrace as PlusPayTrace
import mailing.PlusPayMailingAdsAgreementService
import nativesession.NativePaymentSession
import okhttp3.OkHttpClient
import balance.BalanceService as PlusPointsBalanceService
import tarifficator.PlusPayTarifficatorService
import java.util.UUID
import java.util.concurrent.CancellationException

internal class PlusPayImpl(
    serviceLibVersion: String,
    context: Context,
    okHttpClientBuilder: OkHttpClient.Builder,
    accountStateFlow: StateFlow<UserState>,
    logger: Logger,
    brandType: PlusSdkBrandType,
    private val dispatchersProvider: PlusDispatchersProvider,
) : PlusPay,
    PlusPayInternal {

    override val tarifficatorService: PlusPayTarifficatorService by lazy {
        sdkComponent.service.tarifficator.value
    }

    override val plusPointsBalanceService: PlusPointsBalanceService by lazy {
        sdkComponent.service.plusBalanceService.value
    }

    override val mailingAdsAgreementService: PlusPayMailingAdsAgreementService by lazy {
        sdkComponent.service.tarifficator.value
    }

    /**
     * Account updates are collected on the main dispatcher through this scope.
     */
    private val scope: CoroutineScope = CoroutineScope(dispatchersProvider.mainDispatcher)

    private val sdkComponent = PlusPaySdkComponentFactory.create(
        context,
        okHttpClientBuilder,
        accountStateFlow,
        logger,
        dispatchersProvider,
    )

    /**
     * This block must stay below sdkComponent and scope, because handleUserUpdate reads
     * sdkComponent and the collection runs on scope.
     */
    init {
        // Every account change is handed over to the SDK component.
        accountStateFlow.collectInScope(scope, ::handleUserUpdate)
    }

    private val brandInfo = PlusPayInternal.BrandInfo { brandType }

    private val sdkInfo = PlusPayInternal.SdkInfo { serviceLibVersion }

    override fun brandInfo(): PlusPayInternal.BrandInfo = brandInfo

    override fun sdkInfo(): PlusPayInternal.SdkInfo = sdkInfo

    override fun compositeOffersProvider(): PlusPay.CompositeOffersProvider = sdkComponent.service.tarifficator.value

    override fun googleBillingConfigProvider(): GoogleConfigInteractor = sdkComponent.service.googleConfigInteractor.value

    // Logger of the SDK component.
    val logger: Logger
        get() = sdkComponent.plusPayAnalytics.logger

    override suspend fun getOffers(
        option: String,
        params: PlusPayAnalyticsParams,
        paymentMethodTypes: List<String>,
        forceRefresh: Boolean,
        traceContext: PlusPayTrace?,
    ): PlusPayOffers {
        // The log line starts with this object's toString followed by the literal text
        // ".getOffers".
        logger.log(LogTag.SDK, "$this.getOffers($option, $params, $paymentMethodTypes, $forceRefresh)")
        // A timeout is reported like any other failure, a plain cancellation is passed through.
        val result: Result<PlusPayOffers> = try {
            // When traceContext is null, every call gets a fresh trace from getDefaultTrace.
            Result.success(
                sdkComponent.service.offersInteractor.value.getOffers(
                    option,
                    params,
                    paymentMethodTypes,
                    forceRefresh,
                    traceContext ?: getDefaultTrace(),
                )
            )
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result.fold(
            onSuccess = { offers ->
                logger.log(
                    LogTag.SDK,
                    "$this.getOffers($option, $params, $paymentMethodTypes, $forceRefresh) = $offers",
                )
                offers
            },
            onFailure = { error ->
                if (error is PlusPayException) {
                    throw error
                }
                logger.error(LogTag.Pay.ERROR, "Unexpected error", error)
                throw PlusPayUnexpectedException(error)
            },
        )
    }

    override fun startInAppPayment(
        option: PurchaseOption,
        params: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        syncTypes: Set<SyncType>,
        traceContext: PlusPayTrace?,
    ): InAppPaymentSession {
        val component = sdkComponent
        // When traceContext is null, a new trace is created for this session alone, so separate
        // sessions never share one implicitly.
        val trace = traceContext ?: getDefaultTrace()
        // The session pulls its collaborators from the component at the moment it is started.
        val session = GooglePaymentSession(
            option,
            params,
            purchaseSessionId,
            component.service.billingFacade.value,
            component.service.syncSubscriptionsInteractor(),
            component.plusPayAnalytics.logger,
            syncTypes,
            trace,
            dispatchersProvider.mainDispatcher,
        )
        logger.log(
            LogTag.SDK,
            "$this.startInAppPayment($option, $params, $purchaseSessionId, $syncTypes) = $session",
        )
        return session
    }

    override fun startNativePayment(
        option: PurchaseOption,
        paymentMethodId: String,
        params: PlusPayPaymentAnalyticsParams,
        purchaseSessionId: UUID,
        syncTypes: Set<SyncType>,
        traceContext: PlusPayTrace?,
    ): NativePaymentSession {
        val component = sdkComponent
        val trace = traceContext ?: getDefaultTrace()
        // Only the session object is built here. It carries the chosen paymentMethodId together
        // with the syncTypes it will sync after payment.
        val session = NativePaymentSessionImpl(
            option,
            paymentMethodId,
            params,
            purchaseSessionId,
            syncTypes,
            component.service.nativePaymentInteractor.value,
            component.service.syncSubscriptionsInteractor(),
            component.plusPayAnalytics.logger,
            component.plusPayAnalytics.layersAnalytics,
            component.experimentsManagerComponent.experimentsManager(),
            trace,
            dispatchersProvider.ioDispatcher,
        )
        logger.log(
            LogTag.SDK,
            "$this.startNativePayment($option, $paymentMethodId, $params, $purchaseSessionId, $syncTypes) = $session",
        )
        return session
    }

    override fun getSubscriptionStatus(): SubscriptionStatus {
        logger.log(LogTag.SDK, "$this.getSubscriptionStatus()")

        // A null user state means the state is not known yet. It is reported as UNKNOWN, not as
        // NO_SUBSCRIPTION.
        val userStatus = sdkComponent.experimentsManagerComponent.subscriptionStatus.value.getCachedUserStatus()

        // The order of checks matters: an empty feature list counts as NO_SUBSCRIPTION before
        // hasPlus is asked. A user with features but without Plus falls through to UNKNOWN, not to
        // NO_SUBSCRIPTION.
        val status = if (userStatus == null) {
            SubscriptionStatus.UNKNOWN
        } else if (userStatus.features.isEmpty()) {
            SubscriptionStatus.NO_SUBSCRIPTION
        } else if (userStatus.hasPlus()) {
            SubscriptionStatus.SUBSCRIPTION_PLUS
        } else {
            SubscriptionStatus.UNKNOWN
        }
        logger.log(LogTag.SDK, "$this.getSubscriptionStatus() = $status")
        return status
    }

    /**
     * Each call goes through PlusPayTrace.create with the IO dispatcher. Callers that need one
     * trace across several operations have to keep the result themselves.
     */
    fun getDefaultTrace(): PlusPayTrace {
        return PlusPayTrace.create(null, dispatchersProvider.ioDispatcher)
    }

    /**
     * This is called for every value of accountStateFlow collected on scope, including the value
     * that is current when collection starts.
     */
    private suspend fun handleUserUpdate(account: UserState) {
        sdkComponent.service.userUpdateHandler.value.onUserUpdated(account)
    }
}
