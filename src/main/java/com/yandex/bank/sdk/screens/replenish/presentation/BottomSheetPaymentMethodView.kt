/*
 * Builds a payment method bottom sheet view on the fragment's context and registers the fragment
 * as its listener before returning it.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import paymentmethodsheet.PaymentMethodBottomSheetView

private class BottomSheetPaymentMethodView(
    private val fragment: ReplenishFragment
) : () -> Any {

    override fun invoke(): Any {
        val context = fragment.requireContext()
        return PaymentMethodBottomSheetView(context).also { it.setListener(fragment) }
    }
}
