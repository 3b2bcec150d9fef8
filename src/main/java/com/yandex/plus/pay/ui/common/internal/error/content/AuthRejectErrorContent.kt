/*
 * Fills a payment error builder for a rejected authorization with a title, a subtitle, a retry
 * button and a change-payment-method button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object AuthRejectErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_AuthorizationReject_Title)
        setSubtitle(R.string.PlusPay_Error_AuthorizationReject_Subtitle)
        // RETRY is added before CHANGE_PAYMENT_METHOD, so swapping these two calls swaps their
        // order in the builder.
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
