/*
 * Builds a bottom sheet view that lists payment methods, with the fragment as listener and the
 * items taken from the sheet state given at construction.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import replenishstate.BottomSheetViewState

private class BottomSheetSelectPaymentMethodView(
    private val fragment: ReplenishFragment,
    private val bottomSheetViewState: BottomSheetViewState
) : () -> Any {

    override fun invoke(): Any {
        val context = fragment.requireContext()
        return SelectPaymentMethodView(context).also {
            it.setListener(fragment)
            // The cast fails with ClassCastException unless the state is PaymentMethods, so this
            // factory is only usable for that state.
            it.setItems((bottomSheetViewState as BottomSheetViewState.PaymentMethods).items)
        }
    }
}
