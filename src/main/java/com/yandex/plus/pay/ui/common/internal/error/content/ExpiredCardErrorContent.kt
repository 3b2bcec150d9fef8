/*
 * Stateless singleton that fills a payment error builder for an expired card: a title, a subtitle
 * and one change-payment-method button, with no retry.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object ExpiredCardErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_ExpiredCard_Title)
        setSubtitle(R.string.PlusPay_Error_ExpiredCard_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
