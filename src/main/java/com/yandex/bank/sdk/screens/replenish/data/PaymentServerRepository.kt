/*
 * Runs a top-up for a wallet or agreement, and also loads the top-up limits and widgets from the
 * server. A payment goes through four stages. First the server returns a payment id and a purchase
 * token for the amount. The payment SDK then starts with that token, and the outcome object it
 * returns is started. Finally the application status is polled under the payment id. Verification
 * statuses are merged into the same stream of payment states. The running outcome is kept in a
 * field, so reset() can cancel it, and every finishing state clears that field.
 */
package com.yandex.bank.sdk.screens.replenish.data

import autotopup.AutoTopupOffer
import applications.ApplicationRepository
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.network.dto.transfer.AutoTopupWidgetDto
import com.yandex.bank.widgets.common.WidgetWithButtonView
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.sdk.common.repositiories.applications.poller.PollerConfig
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus as PaymentProcessState
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.WalletIdOrAgreementIdProvider
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentResponse
import com.yandex.bank.sdk.screens.replenish.data.network.getApplicationStatusRequest
import com.yandex.bank.sdk.screens.replenish.data.network.getPurchaseInfoRequest
import com.yandex.bank.sdk.screens.replenish.data.network.getTopupInfoRequest
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import java.math.BigDecimal
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import replenishmodel.ReplenishSuccessEntity
import javax.inject.Provider
import paymentmethods.PaymentMethodEntity as PaymentMethod
import paymentsdk.PaymentApi
import paymentsdk.PaymentOutcome
import topup.TopupInfo
import verification.CheckFeatureAPI
import verification.Verification
import verification.VerificationStatusProvider
import widgets.toWidgetEntity

/**
 * Each call to pamentSdkPaymentApi goes through get() on the Provider, in both reset() and
 * startPaymentInPaymentApi().
 */
internal class PaymentServerRepository(
    private val pamentSdkPaymentApi: Provider<PaymentApi>,
    private val api: Api,
    private val verificationStatusProvider: VerificationStatusProvider,
    private val applicationRepository: ApplicationRepository,
    private val balanceUpdater: BalanceUpdater,
) : PaymentRepository {

    /**
     * Set by getPaymentResult() before the outcome is started. It is cleared by reset() and by a
     * Success or Completed state in startPayment().
     */
    private var paymentProcess: PaymentOutcome? = null

    /**
     * replay = 1 means a collector that subscribes later still gets the last TopupInfo that
     * getTopupInfo() loaded successfully.
     */
    private val topupInfoFlow: MutableSharedFlow<TopupInfo> = MutableSharedFlow(replay = 1)

    /**
     * The SDK is reset before the stored outcome is cancelled. After this call nothing is held, so
     * a second call only resets the SDK again.
     */
    override fun reset() {
        pamentSdkPaymentApi.get().reset()
        paymentProcess?.cancel()
        paymentProcess = null
    }

    /**
     * Despite its name, idempotencyTokenProvider is used here only for its agreement id. A failure
     * to get that id, or a failed request, ends up in the returned Result, and nothing is emitted
     * in that case.
     */
    override suspend fun getTopupInfo(
        currency: String,
        idempotencyTokenProvider: WalletIdOrAgreementIdProvider,
        featureName: String,
        widgetValue: TopupValueEntity?,
    ): Result<TopupInfo> {
        // mapCatching turns the exception from getOrThrow() into a failed Result instead of
        // letting it escape. Each limit keeps only its amount and description, and a missing
        // limit, widget list or default value stays null.
        return idempotencyTokenProvider.getAgreementId()
            .mapCatching { agreementId ->
                apiCall {
                    api.getTopupInfoRequest(widgetValue, agreementId, currency)
                }.getOrThrow()
            }
            .map { topupInfoResponse ->
                TopupInfo(
                    featureName = featureName,
                    minLimit = topupInfoResponse.minLimit?.let { TopupInfo.Limit(it.money.amount, it.description) },
                    maxLimit = topupInfoResponse.maxLimit?.let { TopupInfo.Limit(it.money.amount, it.description) },
                    widgetList = topupInfoResponse.widgets?.map { it.toWidgetEntity() },
                    defaultValue = topupInfoResponse.defaultValue?.amount
                )
            }
            .onSuccess { topupInfoFlow.emit(it) }
    }

    /**
     * The flow is cold, so each collection makes a fresh purchase request. If that request fails,
     * Processing is followed by a single Failure and the flow ends.
     */
    override fun startPayment(
        paymentMethod: PaymentMethod,
        amount: BigDecimal,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        agreementIdProvider: WalletIdOrAgreementIdProvider?,
        currency: String
    ): Flow<PaymentProcessState> {
        // Processing is emitted before any network call, so the screen shows progress while the
        // purchase info loads.
        return flow {
            emit(PaymentProcessState.Processing)
            getPurchaseInfo(idempotencyTokenProvider, amount, agreementIdProvider, currency)
                .map { paymentResponse ->
                    PaymentInfo(
                        paymentId = paymentResponse.paymentId,
                        purchaseToken = paymentResponse.purchaseToken,
                        paymentMethod = paymentMethod,
                        amount = amount
                    )
                }
                .onSuccess { emitAll(startPaymentInPsdk(it)) }
                .onFailure { emit(PaymentProcessState.Failure(it)) }
        }.onEach {
            // These are side effects on every state. A Failure is logged and calls reset(), which
            // also cancels a running outcome. Success and Completed only drop the reference, so a
            // finished outcome is not cancelled.
            when (it) {
                is PaymentProcessState.Failure -> {
                    it.error?.let { throwable ->
                        Logger.error("Exception during startPayment() in PaymentServerRepository", throwable)
                    } ?: Logger.error("unknown payment error")
                    reset()
                }

                is PaymentProcessState.Success,
                PaymentProcessState.Completed -> paymentProcess = null

                else -> Unit
            }
        }
    }

    /**
     * transformWhile still emits the first state whose isFinished is true and then stops. That
     * also stops collecting the verification status flow.
     */
    private suspend fun startPaymentInPsdk(paymentInfo: PaymentInfo): Flow<PaymentProcessState> {
        // Verification statuses and payment progress are emitted as they arrive, in either order,
        // from one flow, which ends with the payment.
        return merge(
            verificationStatusProvider.statusFlow.subscribeToVerificationStatus(),
            startPaymentProcessing(paymentInfo)
        ).transformWhile { emit(it); !it.isFinished }
    }

    /**
     * The three steps run in order, and each one returns early on failure. Polling therefore
     * starts only after the SDK has accepted the token and the outcome has reported success.
     */
    private suspend fun startPaymentProcessing(paymentInfo: PaymentInfo): Flow<PaymentProcessState> = flow {
        val paymentOutcome = startPaymentInPaymentApi(paymentInfo).getOrElse {
            emit(PaymentProcessState.Failure(it))
            return@flow
        }
        getPaymentResult(paymentOutcome, PaymentOutcome.Params(paymentInfo.paymentMethod)).onFailure {
            emit(PaymentProcessState.Failure(it))
            return@flow
        }
        emitAll(startPollingPaymentStatus(paymentInfo.paymentId))
    }

    /**
     * Suspends until the SDK calls one of its two callbacks. Success gives the outcome object, and
     * failure gives the error as a failed Result.
     */
    suspend fun startPaymentInPaymentApi(paymentInfo: PaymentInfo): Result<PaymentOutcome> =
        suspendCancellableCoroutine { cont ->
            pamentSdkPaymentApi.get().startPayment(
                paymentToken = paymentInfo.purchaseToken,
                onPaymentSuccess = { cont.resume(Result.success(it)) },
                onPaymentFailure = { cont.resume(Result.failure(it)) }
            )
        }

    /**
     * The idempotency token comes from withIdempotencyToken. The wallet or agreement provider may
     * be null, and it is passed on to the request as it is.
     */
    private suspend fun getPurchaseInfo(
        idempotencyTokenProvider: IdempotencyTokenProvider,
        amount: BigDecimal,
        walletIdOrAgreementIdProvider: WalletIdOrAgreementIdProvider?,
        currency: String
    ): Result<PaymentResponse> = idempotencyTokenProvider.withIdempotencyToken { token ->
        api.getPurchaseInfoRequest(walletIdOrAgreementIdProvider, amount, currency, token)
    }

    private suspend fun getPaymentResult(paymentOutcome: PaymentOutcome, params: PaymentOutcome.Params): Result<Unit> {
        // The outcome is stored before it starts, so a reset() made while this call is suspended
        // can cancel it.
        paymentProcess = paymentOutcome
        return suspendCancellableCoroutine { cont ->
            paymentOutcome.start(
                params,
                onPaymentSuccess = { cont.resume(Result.success(Unit)) },
                onPaymentFailure = { cont.resume(Result.failure(it)) }
            )
        }
    }

    /**
     * Each status returned by the poll triggers a balance refresh before it becomes a Success.
     * That Success carries the amount and, if the server sent one, the auto top-up offer as a
     * button.
     */
    private suspend fun startPollingPaymentStatus(paymentId: String): Flow<PaymentProcessState> =
        applicationRepository.poll(paymentId, PollerConfig.REPLENISH_CONFIG) { applicationId, isFirstRequest ->
            apiCall {
                api.getApplicationStatusRequest(paymentId)
            }
        }.map {
            balanceUpdater.updateBalance()
            PaymentProcessState.Success(ReplenishSuccessEntity(it.money.amount, it.autoTopupOffer?.let(::autoTopupOffer)))
        }.catch<PaymentProcessState> {
            // Cancellation is rethrown so that stopping the collector is not reported as a payment
            // Failure. Any other error becomes a Failure.
            if (it is CancellationException) throw it
            emit(PaymentProcessState.Failure(it))
        }

    private fun Flow<CheckFeatureAPI.Status?>.subscribeToVerificationStatus(): Flow<PaymentProcessState> {
        // One collection of the statuses: the check's own map through VerificationStatusFlow (its page is Needed3ds);
        // anything other than Success.Payment or Error, including null, maps to Processing.
        return transform {
            when (it) {
                is Verification.Status -> emitAll(VerificationStatusFlow(flowOf(it)))
                is CheckFeatureAPI.Status.Success.Payment -> emit(PaymentProcessState.Success(ReplenishSuccessEntity(it.amount)))
                is CheckFeatureAPI.Status.Error -> emit(PaymentProcessState.Failure(it.exception))
                else -> emit(PaymentProcessState.Processing)
            }
        }
    }

    /** The server's offer to set up auto top-up, as the button that opens the setup. */
    private fun autoTopupOffer(offer: AutoTopupWidgetDto) = AutoTopupOffer.Button(
        WidgetWithButtonView.State(
            Text.from(offer.title),
            Text.from(offer.description.orEmpty()),
            null,
            false,
            ColorModel.Attr(R.attr.bankColor_background_secondary),
            ColorModel.Attr(R.attr.bankColor_textIcon_primary),
            ColorModel.Attr(R.attr.bankColor_textIcon_secondary),
            null,
            null,
            Text.Resource(R.string.bank_sdk_auto_topup_offer_button),
        )
    )

    /**
     * Joins the server's paymentId and purchaseToken with the chosen method and amount. The token
     * goes to the payment SDK, the method goes into the outcome's params, and the id is used for
     * polling.
     */
    data class PaymentInfo(
        val paymentId: String,
        val purchaseToken: String,
        val paymentMethod: PaymentMethod,
        val amount: BigDecimal
    )
}
