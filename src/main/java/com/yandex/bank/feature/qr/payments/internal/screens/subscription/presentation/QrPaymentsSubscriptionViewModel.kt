/*
 * Drives the QR subscription screen, starting from a state built from the screen params with
 * status DEFAULT. onPrimaryButtonClicked sets PROCESSING, then runs the interactor's subscribe
 * flow in viewModelScope and sends every emission to a QrPaymentsSubscriptionCollector that holds
 * this view model. subscriptionAuthorizationRequired handles the two-factor path: it resets the
 * status, reports analytics, dismisses this screen and routes to the second-factor screen. The
 * selected agreement and additional data sent with subscribe are read from state when the request
 * is made.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.api.QrPaymentsSecondFactorScreenProvider
import com.yandex.bank.feature.qr.payments.internal.domain.SubscriptionInteractor
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import images.ImageModel
import kotlinx.coroutines.launch
import navigation.Router
import ru.yandex.mobile.gasstations.R
import subscription.QrPaymentsSubscriptionCollector
import subscription.QrPaymentsSubscriptionSideEffect
import subscription.QrPaymentsSubscriptionScreenState
import subscription.QrPaymentsSubscriptionViewState

internal class QrPaymentsSubscriptionViewModel(
    viewStateMapper: QrPaymentsSubscriptionViewStateMapper,
    subscriptionInteractorFactory: SubscriptionInteractor.Factory,
    private val arguments: QrPaymentsSubscriptionScreenParams,
    private val secondFactorScreenProvider: QrPaymentsSecondFactorScreenProvider,
    private val router: Router,
    private val analyticsReporter: AppAnalyticsReporter
) : BaseViewModel<QrPaymentsSubscriptionScreenState, QrPaymentsSubscriptionViewState>(
    initialStateProvider = {
        QrPaymentsSubscriptionViewState(
            status = SubscriptionStatus.DEFAULT,
            info = arguments,
            selectedAgreementId = null,
            null,
            description = arguments.description,
            additionalData = null
        )
    },
    viewStateMapper = viewStateMapper
) {

    // Created once per view model instance, bound to the QR link from the params and to this view
    // model.
    private val subscriptionInteractor: SubscriptionInteractor =
        subscriptionInteractorFactory.create(arguments.qrcLink, this)

    // Resets the status to DEFAULT first, so a PROCESSING status set by an earlier button click
    // does not remain.
    suspend fun subscriptionAuthorizationRequired(operationId: String) {
        setState(getState().copy(status = SubscriptionStatus.DEFAULT))

        // Analytics record this load result as two-factor, with no extra payload.
        analyticsReporter.reportQrSubscriptionLoaded(
            AppAnalyticsReporter.QrSubscriptionLoadedResult.TWO_FA,
            null
        )

        // Suspends until the provider returns the second-factor screen. Title and description are
        // empty, and the icon is the SBP payment drawable.
        val secondFactorScreen = secondFactorScreenProvider.showSecondFactor(
            title = Text.Empty.EMPTY,
            icon = ImageModel.Resource(
                R.drawable.bank_sdk_ic_select_payment_item_sbp
            ),
            description = Text.Empty.EMPTY,
            phoneNumber = operationId,
            request = QrPaymentsSecondFactorScreenProvider.Request.SUBSCRIPTION
        )
        // Dismiss is emitted before navigateTo, so the dismissal is sent before the route changes.
        emitSideEffect(QrPaymentsSubscriptionSideEffect.Dismiss)
        router.navigateTo(secondFactorScreen as navigation.Screen)
    }

    // The status becomes PROCESSING synchronously, before the coroutine starts. A null
    // verificationToken is passed to subscribe unchanged.
    fun onPrimaryButtonClicked(verificationToken: String?) {
        setState(getState().copy(status = SubscriptionStatus.PROCESSING))

        viewModelScope.launch {
            analyticsReporter.eventReporter.reportEvent("qr.subscription.started", null)

            // The agreement id and additional data come from the current state, so an agreement
            // chosen through the select-agreement reducer is the one sent.
            subscriptionInteractor
                .subscribe(
                    operationId = arguments.qrcScanId,
                    agreementId = getState().selectedAgreementId,
                    verificationToken = verificationToken,
                    additionalData = getState().additionalData
                )
                .collect(QrPaymentsSubscriptionCollector(this@QrPaymentsSubscriptionViewModel))
        }
    }

    // Builds a view model for the given screen params. The implementation supplies the other
    // constructor dependencies.
    internal interface Factory {

        fun create(
            params: QrPaymentsSubscriptionScreenParams
        ): QrPaymentsSubscriptionViewModel
    }
}
