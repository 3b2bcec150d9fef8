/*
 * Sets up a payment method row once for each view holder: it clips the left image to its outline,
 * turns on marquee scrolling for the title, then registers a PaymentMethodDelegateBindItem that
 * redraws the row from the holder's current item.
 */
package com.yandex.bank.widgets.common.paymentmethod

import bindings.ItemSelectPaymentMethodBinding
import com.yandex.bank.core.utils.ext.view.applyMarquee
import delegates.DelegateViewHolder
import paymentmethods.PaymentMethodItem
import paymentmethods.PaymentMethodState

internal class PaymentMethodDelegateBind(
    private val onItemClick: (state: PaymentMethodState) -> Unit,
) : (
    DelegateViewHolder<PaymentMethodItem, ItemSelectPaymentMethodBinding>,
) -> Unit {

    override fun invoke(viewHolder: DelegateViewHolder<PaymentMethodItem, ItemSelectPaymentMethodBinding>) {
        viewHolder.binding.leftImage.clipToOutline = true
        viewHolder.binding.paymentMethodTitle.applyMarquee()
        viewHolder.bind(
            PaymentMethodDelegateBindItem(
                holder = viewHolder,
                onItemClick = onItemClick,
            )
        )
    }
}
