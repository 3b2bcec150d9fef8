/*
 * Matches any PaymentMethodItem, whatever the list or position; any other value, including null,
 * is rejected.
 */
package com.yandex.bank.widgets.common.paymentmethod

import paymentmethods.PaymentMethodItem

internal class PaymentMethodDelegateIsItem : (
    Any?,
    List<Any?>,
    Int
) -> Boolean {

    override fun invoke(item: Any?, items: List<Any?>, position: Int): Boolean {
        return item is PaymentMethodItem
    }
}
