/*
 * State reducer that returns a copy of the view state with selectedAgreementId set to the given id
 * and every other field unchanged.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import subscription.QrPaymentsSubscriptionViewState

internal class QrPaymentsSubscriptionViewModelOnSelectAgreement1(
    private val agreementId: String
) : Function1<QrPaymentsSubscriptionViewState, QrPaymentsSubscriptionViewState> {

    override fun invoke(
        state: QrPaymentsSubscriptionViewState
    ): QrPaymentsSubscriptionViewState =
        state.copy(
            selectedAgreementId = agreementId
        )
}
