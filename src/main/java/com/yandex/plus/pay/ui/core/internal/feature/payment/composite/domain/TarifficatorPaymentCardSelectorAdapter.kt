/*
 * Runs payment method selection for a composite offer and wraps the selector call in analytics.
 * Start events are sent first, then the selector runs, then a finished event, then one outcome
 * event for Success, Error or Cancel. The selector's state is returned unchanged.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain

import bindinganalytics.TarifficatorCardBindingAnalytics
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.internal.navigation.ActivityBinder
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics
import methodselector.PaymentMethodSelector
import java.util.UUID

internal class TarifficatorPaymentCardSelectorAdapter(
    private val paymentMethodSelector: PaymentMethodSelector,
    private val analytics: PaymentFlowAnalytics,
    private val tarifficatorCardBindingAnalytics: TarifficatorCardBindingAnalytics,
    private val contextHolder: ActivityBinder,
) {
    suspend fun selectPaymentMethod(
        offer: PlusPayCompositeOffers.Offer,
        sessionUUID: UUID,
    ): PlusSelectPaymentMethodState.Result {
        analytics.paymentMethodSelectionStarted(
            sessionUUID = sessionUUID,
            offer = offer,
        )

        tarifficatorCardBindingAnalytics.onSelectionStarted(offer)

        // The tariff price currency takes priority over the option offers. For example, with no
        // tariff offer and two option offers, the first option's currency is used. With neither,
        // the currency is null.
        val details = offer.tariffOffer?.commonPrice?.currency
            ?: offer.optionOffers.firstOrNull()?.commonPrice?.currency

        val state = paymentMethodSelector.select(
            context = contextHolder.context,
            details = details,
        )

        // This event is sent for every outcome, before the outcome-specific event.
        tarifficatorCardBindingAnalytics.onSelectionFinished(offer)

        when (state) {
            is PlusSelectPaymentMethodState.Success -> {
                analytics.paymentMethodSelected(
                    sessionUUID = sessionUUID,
                    offer = offer,
                    paymentMethodId = state.paymentMethod.id ?: "no_value",
                    extra = state.extra,
                )
            }
            is PlusSelectPaymentMethodState.Error -> {
                analytics.paymentFlowError(
                    sessionUUID = sessionUUID,
                    offer = offer,
                    null,
                    reason = PlusPaymentFlowErrorReason.PaymentMethodSelection(state),
                )
            }
            is PlusSelectPaymentMethodState.Cancel -> {
                analytics.paymentMethodCancelled(
                    sessionUUID = sessionUUID,
                    offer = offer,
                )
            }
        }

        // The state is returned as is, so the caller decides how to continue after success, error
        // or cancel.
        return state
    }
}
