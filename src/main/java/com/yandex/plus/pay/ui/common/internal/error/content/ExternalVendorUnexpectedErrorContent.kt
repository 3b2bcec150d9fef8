/*
 * Fills a payment error builder for an unexpected external-vendor error, using the generic Unknown
 * title and subtitle strings and offering only a retry button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal object ExternalVendorUnexpectedErrorContent : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_Unknown_Title)
        setSubtitle(R.string.PlusPay_Error_Unknown_Subtitle)
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
    }
}
