/*
 * Fills a payment error builder for an unexpected native error with the _New Unknown strings, an
 * expandable section built by the injected factory, and retry and change-payment-method buttons.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal class NativeUnexpectedErrorContent(
    private val factory: DefaultPaymentErrorContentFactory,
) : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        // These are the _New title and subtitle strings, while
        // ExternalVendorUnexpectedErrorContent uses the plain Unknown pair.
        setTitle(R.string.PlusPay_Error_Unknown_Title_New)
        setSubtitle(R.string.PlusPay_Error_Unknown_Subtitle_New)
        // The factory is the receiver here, so createExpandableContent resolves against it and its
        // result is assigned to the builder's expandable.
        expandable = with(factory) {
            createExpandableContent(
                R.string.PlusPay_Error_Unknown_Expandable_Title,
                R.string.PlusPay_Error_Unknown_Expandable_Text,
            )
        }
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
