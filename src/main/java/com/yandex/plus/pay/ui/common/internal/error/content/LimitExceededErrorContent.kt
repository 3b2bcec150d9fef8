/*
 * Fills a payment error builder for an exceeded limit with a title, a subtitle and two buttons.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object LimitExceededErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_LimitExceeded_Title)
        setSubtitle(R.string.PlusPay_Error_LimitExceeded_Subtitle)
        // Here CHANGE_PAYMENT_METHOD is added before RETRY, the reverse of the order used for
        // AuthReject.
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
    }
}
