/*
 * Runs the QR payment result screen. It starts from a processing state built from the screen
 * arguments, then launches a payment status flow (confirm v3 or result v2, depending on state) and
 * collects it through collectors that are given this view model. Finished outcomes are reported to
 * analytics, trigger a balance refresh and update the shown state. When a second factor is
 * required, it opens a second-factor screen for either the payment or the subscription.
 * Subscription toggling runs its own cancellable job and reports its outcome as a one-off message
 * side effect.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.result.presentation

import androidx.lifecycle.viewModelScope
import balance.BalanceUpdater2
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.QrPaymentLoadedResult
import com.yandex.bank.core.analytics.AppAnalyticsReporter.QrSubscriptionLoadedResult
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider.Request
import com.yandex.bank.feature.qr.payments.internal.domain.SubscriptionInteractor
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.ResultStatus
import com.yandex.bank.feature.qr.payments.internal.screens.result.domain.ResultPaymentInteractor
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.widgets.common.ToolbarView
import images.ImageModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import payment.PaymentResult
import resultscreen.ConfirmCollector
import resultscreen.ErrorMessageEvent
import resultscreen.QrPaymentsResultState
import resultscreen.QrPaymentsResultViewState
import resultscreen.ResultMapper
import resultscreen.StatusesCollector
import resultscreen.SubscriptionCollector
import ru.yandex.mobile.gasstations.R

internal class QrPaymentsResultViewModel(
    mapper: ResultMapper,
    private val arguments: QrPaymentsResultScreenParams,
    statusesInteractorFactory: ResultPaymentInteractor.Factory,
    private val router: Router,
    private val secondFactorScreenProvider: QrPaymentsSecondFactorScreenProvider,
    private val balanceUpdater: BalanceUpdater2,
    subscriptionInteractorFactory: SubscriptionInteractor.Factory,
    private val analyticsReporter: AppAnalyticsReporter,
) : BaseViewModel<QrPaymentsResultViewState, QrPaymentsResultState>(
    {
        /**
         * The initial state always starts in PROCESSING with the toolbar fixed to the QR payment
         * and SBP titles. The logo URL, if present, becomes an ImageModel.Url, and the amount is
         * rendered with toPlainString so a value like 1E+3 shows as 1000.
         */
        QrPaymentsResultState(
            arguments.currency,
            null,
            arguments.title,
            null,
            arguments.logo?.toImageModel { ImageModel.Url(it) },
            null,
            ResultStatus.PROCESSING,
            null,
            false,
            arguments.amount.toPlainString(),
            arguments.subtitle,
            null,
            null,
            ToolbarView.State(
                title = Text.Resource(R.string.bank_sdk_qr_payment_qr_payment),
                subtitle = Text.Resource(R.string.bank_sdk_transfer_sbp_title),
            ),
            arguments.isSubscriptionAvailable,
        )
    },
    mapper,
) {
    interface Factory {
        fun create(
            arguments: QrPaymentsResultScreenParams,
        ): QrPaymentsResultViewModel
    }

    // This view model is passed as the idempotency token provider, and state.idempotencyToken is
    // sent as the operationId on every status request.
    private val resultPaymentInteractor = statusesInteractorFactory.create(
        qrcScanId = arguments.qrcScanId,
        idempotencyTokenProvider = this,
    )

    // The merchant id from the arguments serves as the subscription id.
    private val subscriptionInteractor = subscriptionInteractorFactory.create(
        subscriptionId = arguments.merchantId,
        tokenProvider = this,
    )

    // Both jobs are kept so that restarting a flow cancels the previous one, leaving at most one
    // collector of each kind updating state.
    private var statusesJob: Job? = null
    private var subscriptionJob: Job? = null

    // Suspends until the confirm flow completes. Confirm v3 cannot proceed without a checkId, so a
    // null checkId is logged and handled as a denied payment, ending in the ERROR state.
    internal suspend fun getPaymentConfirmV3(verificationToken: String?) {
        if (arguments.checkId == null) {
            Logger.error("[c2b] Null checkId for calling confirm v3")
            onPaymentDenied()
            return
        }
        resultPaymentInteractor.getResultV3(
            money = Money(arguments.amount, arguments.currency),
            qrcLink = arguments.qrcLink,
            checkId = arguments.checkId,
            verificationToken = verificationToken,
            operationId = state.idempotencyToken
        ).collect(ConfirmCollector(this))
    }

    // Reports TWO_FA, then builds the second-factor screen from the current toolbar texts and
    // logo. The logo falls back to the SBP icon, and the verification token goes in as the phone
    // number.
    internal suspend fun paymentConfirmAuthorizationRequired(verificationToken: String) {
        reportPaymentLoaded(QrPaymentLoadedResult.TWO_FA)
        val screen = secondFactorScreenProvider.showSecondFactor(
            title = state.toolbar.title ?: Text.Empty.EMPTY,
            icon = state.logo ?: ImageModel.Resource(R.drawable.bank_sdk_ic_select_payment_item_sbp),
            description = state.toolbar.subtitle ?: Text.Empty.EMPTY,
            phoneNumber = verificationToken,
            request = Request.PAYMENT,
        )
        router.navigateTo(screen as navigation.Screen)
    }

    // Only terminal statuses are reported, so repeated PROCESSING emissions add no analytics
    // events. For example, SUCCESS reports OK, calls updateBalanceOnSuccess here, and then
    // applyPaymentResult also calls updateBalance.
    fun handlePaymentResult(result: PaymentResult) {
        val reportResult = when (result.status) {
            ResultStatus.PROCESSING -> null
            ResultStatus.ERROR,
            ResultStatus.FAILED -> QrPaymentLoadedResult.ERROR
            ResultStatus.SUCCESS -> {
                balanceUpdater.updateBalanceOnSuccess()
                QrPaymentLoadedResult.OK
            }
            ResultStatus.TIMEOUT -> QrPaymentLoadedResult.TIMEOUT
        }
        reportResult?.let { reportPaymentLoaded(it) }
        applyPaymentResult(result)
    }

    // Same as the payment variant, but it reports through the subscription analytics event and
    // requests the SUBSCRIPTION kind of second factor.
    internal suspend fun subscriptionAuthorizationRequired(verificationToken: String) {
        analyticsReporter.reportQrSubscriptionLoaded(QrSubscriptionLoadedResult.TWO_FA, null)
        val screen = secondFactorScreenProvider.showSecondFactor(
            title = state.toolbar.title ?: Text.Empty.EMPTY,
            icon = state.logo ?: ImageModel.Resource(R.drawable.bank_sdk_ic_select_payment_item_sbp),
            description = state.toolbar.subtitle ?: Text.Empty.EMPTY,
            phoneNumber = verificationToken,
            request = Request.SUBSCRIPTION,
        )
        router.navigateTo(screen as navigation.Screen)
    }

    // The widget is read before the update and switched optimistically to the new checked value
    // with a loading flag. If there is no widget, it stays null. A later tap cancels any
    // subscription request still running.
    internal fun onSubscriptionWidgetClick(verificationToken: String, isChecked: Boolean) {
        val subscriptionWidget = state.subscriptionWidget
        updateState {
            copy(
                subscriptionWidget = subscriptionWidget?.copy(
                    isSubscriptionEnabled = isChecked,
                    isLoading = true,
                ),
            )
        }

        subscriptionJob?.cancel()
        subscriptionJob = viewModelScope.launch {
            analyticsReporter.eventReporter.reportEvent("qr.subscription.started", null)
            subscriptionInteractor.subscribe(
                operationId = state.subscriptionToken,
                agreementId = null,
                verificationToken = verificationToken,
                additionalData = null,
            ).collect(SubscriptionCollector(this@QrPaymentsResultViewModel))
        }
    }

    // Used both by the collectors and by the missing-checkId path. It reports DENIED and shows the
    // generic ERROR outcome without going through handlePaymentResult's status mapping.
    internal fun onPaymentDenied() {
        reportPaymentLoaded(QrPaymentLoadedResult.DENIED)
        applyPaymentResult(PaymentResult(ResultStatus.ERROR))
    }

    // Sends the enum's originalValue under the "result" key of the qr.payment.loaded event.
    private fun reportPaymentLoaded(result: QrPaymentLoadedResult) {
        analyticsReporter.eventReporter.reportEvent(
            "qr.payment.loaded",
            mutableMapOf("result" to result.originalValue)
        )
    }

    // Only TIMEOUT, FAILED and SUCCESS produce a message, and a success text is also delivered as
    // an ErrorMessageEvent. Every other status shows nothing.
    internal fun showSubscriptionMessage(status: SubscriptionStatus) {
        val message = when (status) {
            SubscriptionStatus.TIMEOUT,
            SubscriptionStatus.FAILED -> Text.Resource(R.string.bank_sdk_qr_payment_default_error)
            SubscriptionStatus.SUCCESS -> Text.Resource(R.string.bank_sdk_qr_payment_subscription_enabled)
            else -> null
        }
        message?.let { emitSideEffect(ErrorMessageEvent(it)) }
    }

    // SUCCESS is the only branch that replaces the subscription widget. ERROR and FAILED refresh
    // the balance and texts but keep the current widget. PROCESSING and TIMEOUT change only the
    // status and checkId, keeping the previous title and subtitle without touching the balance.
    private fun applyPaymentResult(paymentResult: PaymentResult) {
        when (paymentResult.status) {
            ResultStatus.SUCCESS -> {
                balanceUpdater.updateBalance()
                updateState {
                    copy(
                        title = paymentResult.title,
                        subtitle = paymentResult.subtitle,
                        subscriptionWidget = paymentResult.subscriptionWidget,
                        status = paymentResult.status,
                        checkId = paymentResult.checkId,
                    )
                }
            }
            ResultStatus.ERROR,
            ResultStatus.FAILED -> {
                balanceUpdater.updateBalance()
                updateState {
                    copy(
                        title = paymentResult.title,
                        subtitle = paymentResult.subtitle,
                        status = paymentResult.status,
                        checkId = paymentResult.checkId,
                    )
                }
            }
            ResultStatus.PROCESSING,
            ResultStatus.TIMEOUT -> {
                updateState {
                    copy(
                        status = paymentResult.status,
                        checkId = paymentResult.checkId,
                    )
                }
            }
        }
    }

    // Each call reports qr.payment.initiated again and cancels any running status job before
    // starting a new one. The isConfirmV3 flag in the current state picks between the v3 confirm
    // path and the v2 result flow.
    internal fun startStatusesReceiving(verificationToken: String?) {
        statusesJob?.cancel()
        statusesJob = viewModelScope.launch {
            analyticsReporter.eventReporter.reportEvent("qr.payment.initiated", null)
            if (state.isConfirmV3) {
                getPaymentConfirmV3(verificationToken = verificationToken)
            } else {
                resultPaymentInteractor.getResultV2(
                    verificationToken = verificationToken,
                    money = Money(arguments.amount, arguments.currency),
                    qrcLink = arguments.qrcLink,
                    operationId = state.idempotencyToken
                ).collect(StatusesCollector(this@QrPaymentsResultViewModel))
            }
        }
    }
}
