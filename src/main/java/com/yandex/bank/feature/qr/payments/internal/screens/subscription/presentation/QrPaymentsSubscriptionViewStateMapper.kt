/*
 * Turns the view model's state into what the subscription screen draws: the title comes from
 * state.info, the description and message pass through, and two flags come from the status.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation

import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.core.mvp.StateMapper
import subscription.QrPaymentsSubscriptionScreenState
import subscription.QrPaymentsSubscriptionViewState

/** The merchant's request and how its confirmation went; a kept subscription is not asked for again. */
internal class QrPaymentsSubscriptionViewStateMapper : StateMapper<QrPaymentsSubscriptionViewState, QrPaymentsSubscriptionScreenState> {
    /**
     * PROCESSING gives true then false, and SUCCESS gives false and false. DEFAULT, FAILED and
     * TIMEOUT give false then true.
     */
    override fun mapToViewState(state: QrPaymentsSubscriptionViewState) = QrPaymentsSubscriptionScreenState(
        state.info.title, state.description, state.message,
        state.status == SubscriptionStatus.PROCESSING,
        state.status != SubscriptionStatus.PROCESSING && state.status != SubscriptionStatus.SUCCESS
    )
}
