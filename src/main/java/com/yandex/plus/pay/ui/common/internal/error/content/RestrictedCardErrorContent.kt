/*
 * Stateless singleton that fills a payment error builder for a restricted card with a title, a
 * subtitle and only a change-payment-method button, with no retry.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object RestrictedCardErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_RestrictedCard_Title)
        setSubtitle(R.string.PlusPay_Error_RestrictedCard_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
