/*
 * Stateless singleton that fills a payment error builder for a cancelled operation with a title, a
 * subtitle, and retry then change-payment-method buttons.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object OperationCancelledErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_OperationCancelled_Title)
        setSubtitle(R.string.PlusPay_Error_OperationCancelled_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
