/*
 * Ignores the incoming state and returns the state captured at construction, so rendering replaces
 * the view's state as a whole.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.widgets.common.CurrentPaymentMethodView

private class RenderCurrentPaymentMethodStateProvider(private val state: CurrentPaymentMethodView.State) :
    (CurrentPaymentMethodView.State) -> CurrentPaymentMethodView.State {

    override fun invoke(it: CurrentPaymentMethodView.State) = state
}
