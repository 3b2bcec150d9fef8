/*
 * Passes each CardType it receives to the delegate's card number field through setCardType.
 */
package com.yandex.payment.sdk.ui.common

import cards.CardType

internal class CardTypeHandler(private val delegate: BindCardDelegate) : Function1<CardType, Unit> {
    override fun invoke(type: CardType) {
        delegate.cardNumberField.setCardType(type)
    }
}
