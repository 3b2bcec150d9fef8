/*
 * Shows accounts as a vertical column of radio buttons, one per Item. Each bind rebuilds the
 * column, and a tap reports that row's account to the listener set through setListener.
 */
package com.yandex.bank.widgets.common.paymentmethod

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RadioButton
import paymentmethodui.PaymentMethodListener
import paymentmethods.AccountPaymentMethodEntity

/** The accounts to choose from, one a row, the selected one checked; a tap tells the listener. */
class SelectPaymentMethodView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    data class Item(val account: AccountPaymentMethodEntity, val isSelected: Boolean)

    private var listener: PaymentMethodListener? = null

    init {
        orientation = VERTICAL
    }

    fun setListener(listener: PaymentMethodListener) {
        this.listener = listener
    }

    fun bind(items: List<Item>) {
        // Old rows are dropped first, so bind replaces the list instead of appending to it.
        removeAllViews()
        items.forEach { item ->
            addView(RadioButton(context).apply {
                text = item.account.title
                isChecked = item.isSelected
                // The listener is read at click time, so one set after bind still receives the
                // clicks.
                setOnClickListener { listener?.onAccountSelected(item.account) }
            })
        }
    }
}
