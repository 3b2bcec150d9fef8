/*
 * Fills a payment error builder for the blacklisted case with a title, a subtitle, an expandable
 * section from the injected factory and one change-payment-method button.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal class BlacklistedErrorContent(
    private val factory: DefaultPaymentErrorContentFactory,
) : Function1<PaymentErrorContentBuilder, Unit> {

    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_Blacklisted_Title)
        setSubtitle(R.string.PlusPay_Error_Blacklisted_Subtitle)
        // with(factory) makes the factory the receiver, so createExpandableContent resolves
        // against it, and its result is stored in the builder's expandable property.
        expandable = with(factory) {
            createExpandableContent(
                R.string.PlusPay_Error_Blacklisted_Expandable_Title,
                R.string.PlusPay_Error_Blacklisted_Expandable_Text,
            )
        }
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
