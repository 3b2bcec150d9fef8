/*
 * On each card number change, reports the new number to the shared analytics reporter first, then
 * calls the delegate's submitCard.
 */
package com.yandex.payment.sdk.ui.common

import analytics.CardNumberAnalytics

internal class CardNumberChangeHandler(private val delegate: BindCardDelegate) : Function1<String, Unit> {
    override fun invoke(cardNumber: String) {
        CardNumberAnalytics.reporter.onCardNumberChanged(cardNumber)
        delegate.submitCard()
    }
}
