/*
 * Stateless singleton that fills a payment error builder for a transaction that is not permitted
 * with a title, a subtitle and only a change-payment-method button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object TransactionNotPermittedErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_TransactionNotPermitted_Title)
        setSubtitle(R.string.PlusPay_Error_TransactionNotPermitted_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
