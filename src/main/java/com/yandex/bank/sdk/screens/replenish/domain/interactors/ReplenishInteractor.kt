/*
 * Loads everything a top-up screen needs and runs the top-up payment. loadReplenishmentData gets
 * the balance first. It then runs the payment-method, suggest, widget and user-info requests at
 * the same time and merges their results into one ReplenishData, or the first failure. loadWidgets
 * asks the payment repository for top-up info, using a WalletIdOrAgreementIdProvider built from
 * the balance. startPayment passes the repository's payment statuses through and reports success
 * or failure to analytics.
 */
package com.yandex.bank.sdk.screens.replenish.domain.interactors

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupNotificationLoaded2Result
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupPaymentResultError
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupPaymentResultResult
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import com.yandex.bank.sdk.common.repositiories.user.UserInfoRepository
import com.yandex.bank.sdk.screens.common.SimplifiedIdApplicationStatusProvider
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.WalletIdOrAgreementIdProvider
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import java.math.BigDecimal
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach
import logging.Logger
import paymentmethods.PaymentMethodEntity
import replenishmodel.ReplenishData
import replenishmodel.ReplenishMeta
import repositories.PaymentMethodsRepository
import repositories.SuggestsRepository
import topup.TopupInfo

/**
 * Holds no mutable state of its own; each call goes through the injected repositories and the
 * reporter.
 */
internal class ReplenishInteractor(
    private val suggestsRepository: SuggestsRepository,
    private val paymentSdkPaymentMethodsRepository: PaymentMethodsRepository,
    val paymentRepository: PaymentRepository,
    private val balanceInteractor: GetBalanceInteractor,
    val simplifiedIdApplicationStatusProvider: SimplifiedIdApplicationStatusProvider,
    val reporter: AppAnalyticsReporter,
    private val userInfoRepository: UserInfoRepository,
    private val agreementsRepository: AgreementsRepository,
) {
    suspend fun getPaymentMethods() = paymentSdkPaymentMethodsRepository.getPaymentMethods()

    suspend fun loadReplenishmentData(
        agreementIdFromArguments: String?,
        topupValue: TopupValueEntity?,
    ): Result<ReplenishData> = coroutineScope {
        // The balance is awaited before anything starts, because the widget request depends on it.
        // A failure stays inside the Result, so the other requests still run.
        val balanceResult: Result<BalanceEntity> = requestBalance()

        val paymentMethodsResult = async { getPaymentMethods() }

        // runCatching turns a thrown error into a failed Result, so one bad suggest request does
        // not cancel the sibling requests in this scope.
        val suggestsResult = async { runCatching { suggestsRepository.getSuggests() } }

        val widgetsResult: Deferred<Result<TopupInfo>> = async {
            // A failed balance is reused as the widget failure, so the payment repository is never
            // called without a balance.
            balanceResult.exceptionOrNull()?.let {
                Result.failure(it)
            } ?: runCatching {
                // Status refresh is off here. The getOrThrow call rethrows a widget failure so
                // that runCatching wraps it again as this Result.
                loadWidgets(
                    balanceResult.getOrThrow(),
                    agreementIdFromArguments = agreementIdFromArguments,
                    topupValue = topupValue,
                    shouldRefreshStatus = false,
                ).getOrThrow()
            }
        }

        // Only the status of the user info is used, in ReplenishMeta below.
        val userInfoResult = async { userInfoRepository.getUserInfo(forceRefresh = false) }

        // The widget outcome is reported before the other requests are awaited. A balance failure
        // is also reported here as a widget ERROR, with the balance's message.
        val widgets = widgetsResult.await()
        val widgetsExceptionOrNull = widgets.exceptionOrNull()
        if (widgetsExceptionOrNull == null) {
            reporter.reportTopupNotificationLoaded2(TopupNotificationLoaded2Result.OK, null)
        } else {
            reporter.reportTopupNotificationLoaded2(
                result = TopupNotificationLoaded2Result.ERROR,
                error = widgetsExceptionOrNull.message,
            )
        }
        val paymentMethods = paymentMethodsResult.await()
        val suggests = suggestsResult.await()
        val userInfo = userInfoResult.await()

        // The first failure in this order becomes the result
        listOf(
            paymentMethods,
            suggests,
            balanceResult,
            widgets,
            userInfo,
        )
            .firstNotNullOfOrNull { it.exceptionOrNull() }
            ?.let { error -> return@coroutineScope Result.failure(error) }

        // Every Result is a success at this point, so none of these getOrThrow calls can throw.
        Result.success(
            ReplenishData(
                paymentMethods.getOrThrow(),
                suggests.getOrThrow(),
                balanceResult.getOrThrow(),
                widgets.getOrThrow(),
                ReplenishMeta(userInfo.getOrThrow().status)
            )
        )
    }

    /**
     * Fetches top-up info for the given balance. The simplified ID status is refreshed only when
     * the caller asks for it and the request succeeded.
     */
    suspend fun loadWidgets(
        balance: BalanceEntity,
        agreementIdFromArguments: String?,
        topupValue: TopupValueEntity?,
        shouldRefreshStatus: Boolean,
    ): Result<TopupInfo> {
        // This event is sent on every call, before the outcome is known.
        reporter.eventReporter.reportEvent("topup.notification.initiated", null)
        val simplifiedIdApplicationId = simplifiedIdApplicationStatusProvider.getId()
        val agreementIdProvider = WalletIdOrAgreementIdProvider(
            balance,
            agreementsRepository,
            agreementIdFromArguments,
        )
        // The currency comes from the chosen top-up value, or from the balance when no value is
        // given. The same provider also acts as the idempotency token provider.
        val result = paymentRepository.getTopupInfo(
            currency = topupValue?.currency ?: balance.balance.currency,
            idempotencyTokenProvider = agreementIdProvider,
            featureName = FEATURE_NAME,
            widgetValue = topupValue,
        )
        if (result.isSuccess && shouldRefreshStatus) {
            simplifiedIdApplicationStatusProvider.refreshStatus()
        }
        return result
    }

    suspend fun requestBalance() = balanceInteractor.request(false)

    /**
     * Returns a cold flow, so nothing is paid until it is collected. Each collection starts a new
     * payment with a newly built agreement-id provider.
     */
    fun startPayment(
        paymentMethodEntity: PaymentMethodEntity,
        amount: BigDecimal,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        balance: BalanceEntity,
        agreementIdFromArguments: String?
    ) = flow {
        paymentRepository.startPayment(
            paymentMethodEntity,
            amount,
            idempotencyTokenProvider,
            agreementIdProvider = WalletIdOrAgreementIdProvider(
                balance,
                agreementsRepository,
                agreementIdFromArguments
            ),
            balance.balance.currency
        ).collect { value ->
            emit(value)
        }
    }.onEach {
        // Only Success and Failure statuses are reported. Any other status passes through without
        // analytics.
        when (it) {
            is PaymentStatus.Success -> {
                reporter.reportTopupPaymentResult(TopupPaymentResultResult.OK, null)
                // Logs the amount that was actually credited, taken from the success entity.
                Logger.log("Replenished", details = it.replenishSuccessEntity.amount.toString())
            }

            is PaymentStatus.Failure -> reporter.reportTopupPaymentResult(
                result = TopupPaymentResultResult.ERROR,
                error = TopupPaymentResultError.PAYMENT_FAILED,
                message = it.error.message
            )

            else -> {}
        }
    }

    private companion object {
        /** The screen the limits are asked for. */
        const val FEATURE_NAME = "topup"
    }
}
