/*
 * Stateless singleton that fills a payment error builder for a payment timeout with its own title,
 * its own subtitle and only a retry button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object PaymentTimeoutErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_PaymentTimeout_Title)
        setSubtitle(R.string.PlusPay_Error_PaymentTimeout_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
    }
}
