/*
 * Drives the QR resolving screen: when created, it reports an initiation event, asks the
 * interactor to resolve the QR link from the arguments, and then either navigates onward or moves
 * the state to a failure status. A successful response with data is reported to analytics and then
 * routed by its variant to a payment, subscription or other-QR screen, each built with the state's
 * scan id. A failed request, a FAILED status and a SUCCESS response without data all end in
 * FAILURE; the last two also carry the response message as the error description. Any other status
 * leaves the state untouched.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation

import analytics.AnalyticsInteractor
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.qr.payments.api.QrPaymentsArguments
import com.yandex.bank.feature.qr.payments.api.data.StatusEntity
import com.yandex.bank.feature.qr.payments.internal.domain.QrPaymentInteractor
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionScreenParams
import deeplinks.DeeplinkResolver
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import qrpaymentinfo.PaymentInfoData
import resolvingstate.ResolvingState
import resolvingstate.ResolvingViewState
import resolvingstate.ResolvingViewStateMapper
import screenparams.toOtherScreenParams
import screenparams.toPaymentScreenParams
import screens.ScreenFactory

internal class QrResolvingViewModel(
    mapper: ResolvingViewStateMapper,
    private val router: Router,
    private val screens: ScreenFactory,
    private val analyticsReporter: AppAnalyticsReporter,
    private val arguments: QrPaymentsArguments,
    private val analyticsInteractor: AnalyticsInteractor,
    private val deeplinkResolver: DeeplinkResolver,
    interactorFactory: QrPaymentInteractor.QrPaymentInteractorFactory
) : BaseViewModel<ResolvingViewState, ResolvingState>({ ResolvingState() }, mapper) {
    // This is declared before the init block so it already exists when the launched coroutine uses
    // it; the scan id comes from the state built by the initial ResolvingState() supplier.
    private val interactor = interactorFactory.create(qrcScanId = state.scanId)

    init {
        viewModelScope.launch {
            analyticsInteractor.reporter.eventReporter.reportEvent("qr.payment_info.initiated", null)
            interactor.getPaymentInfo(arguments.qrLink, this@QrResolvingViewModel)
                .onFailure {
                    // A failed request sets FAILURE without an error description, unlike the
                    // FAILED branch below, and then reports and logs the link.
                    state = state.copy(
                        status = ResolvingStatus.FAILURE
                    )
                    analyticsInteractor.reportResolveFailure(arguments.qrLink)
                    Logger.e("Can't resolve qr link", it, arguments.qrLink)
                }.onSuccess {
                    when (it.status) {
                        StatusEntity.SUCCESS -> {
                            // Analytics receive the data before navigation; a null payload skips
                            // reporting and reaches the null branch of the when below.
                            it.data?.let { data -> analyticsInteractor.reportPaymentInfo(data) }
                            when (val paymentInfoData = it.data) {
                                is PaymentInfoData.Payment -> {
                                    router.navigateTo(
                                        screens.toScreen(
                                            paymentInfoData.toPaymentScreenParams(scanId = state.scanId)
                                        )
                                    )
                                }
                                is PaymentInfoData.Subscription -> {
                                    // The subscription screen params are assembled here from the
                                    // payload fields plus the scanned link, while the payment and
                                    // QR branches use converter functions instead.
                                    router.navigateTo(
                                        screens.subscriptionScreen(
                                            QrPaymentsSubscriptionScreenParams(
                                                qrcScanId = state.scanId,
                                                qrcLink = arguments.qrLink,
                                                title = paymentInfoData.subscriptionInfo.title,
                                                description = paymentInfoData.subscriptionInfo.description,
                                                logo = paymentInfoData.subscriptionInfo.logo,
                                                redirectLink = paymentInfoData.redirectLink
                                            )
                                        )
                                    )
                                }
                                is PaymentInfoData.Qr -> {
                                    router.navigateTo(
                                        screens.toScreen(
                                            paymentInfoData.toOtherScreenParams(scanId = state.scanId)
                                        )
                                    )
                                }
                                // SUCCESS without a payload is treated as a failure, and the
                                // server message is shown on the error screen.
                                null -> {
                                    state = state.copy(
                                        status = ResolvingStatus.FAILURE,
                                        errorScreenDescription = it.message
                                    )
                                }
                            }
                        }
                        // FAILED has the same outcome as a null payload; any status other than
                        // SUCCESS or FAILED matches neither branch and leaves the state as it was.
                        StatusEntity.FAILED -> {
                            state = state.copy(
                                status = ResolvingStatus.FAILURE,
                                errorScreenDescription = it.message
                            )
                        }
                        else -> Unit
                    }
                }
        }
    }

    // Only the arguments are passed per call, so every other constructor dependency has to come
    // from the implementation of this factory.
    interface ViewModelFactory {
        fun create(arguments: QrPaymentsArguments): QrResolvingViewModel
    }
}
