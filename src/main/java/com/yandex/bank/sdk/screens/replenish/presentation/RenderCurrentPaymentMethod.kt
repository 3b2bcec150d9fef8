/*
 * Builds the payment method row state from a card. Loading is off and the icon and title come from
 * the card, while the subtitle and icon resource are kept from the previous state.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.CurrentPaymentMethodView
import paymentmethod.PaymentMethod

internal class RenderCurrentPaymentMethod(
    private val card: PaymentMethod.Card
) : (CurrentPaymentMethodView.State) -> CurrentPaymentMethodView.State {

    override fun invoke(it: CurrentPaymentMethodView.State) = CurrentPaymentMethodView.State(
        isLoading = false,
        icon = card.image,
        title = Text.createTextOrHidden(card.text),
        subtitle = it.subtitle,
        iconRes = it.iconRes
    )
}
