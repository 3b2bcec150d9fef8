/*
 * Fills a payment error builder for insufficient funds with a title, a subtitle, an expandable
 * explanation from the injected factory, then retry and change-payment-method buttons.
 */
package com.yandex.plus.pay.ui.common.internal.error.content

import paymenterror.PaymentErrorContentBuilder
import ru.yandex.mobile.gasstations.R

internal class NotEnoughFundsErrorContent(
    private val factory: DefaultPaymentErrorContentFactory,
) : Function1<PaymentErrorContentBuilder, Unit> {

    /**
     * The with block's value comes from its last call, addButton, so that call must yield Unit to
     * match Function1's return type.
     */
    override fun invoke(builder: PaymentErrorContentBuilder) = with(builder) {
        setTitle(R.string.PlusPay_Error_NotEnoughFunds_Title)
        setSubtitle(R.string.PlusPay_Error_NotEnoughFunds_Subtitle)
        // Assigns the factory-built expandable part, made from the NotEnoughFunds expandable title
        // and text strings.
        expandable = with(factory) {
            createExpandableContent(
                R.string.PlusPay_Error_NotEnoughFunds_Expandable_Title,
                R.string.PlusPay_Error_NotEnoughFunds_Expandable_Text,
            )
        }
        addButton(PaymentErrorButtonContent.ClickAction.RETRY)
        addButton(PaymentErrorButtonContent.ClickAction.CHANGE_PAYMENT_METHOD)
    }
}
