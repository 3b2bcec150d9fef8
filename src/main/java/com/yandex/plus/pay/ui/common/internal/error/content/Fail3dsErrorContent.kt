/*
 * Stateless singleton that fills a payment error builder for the Fail3ds case with its own title,
 * its own subtitle and a single retry button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object Fail3dsErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_Fail3ds_Title)
        setSubtitle(R.string.PlusPay_Error_Fail3ds_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
    }
}
