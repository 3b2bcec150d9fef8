/*
 * Reducer that makes the given method the state's selectedPaymentMethod, which
 * OnPaymentMethodClickUpdate reads from model.state to preselect in the sheet.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import paymentmethods.PaymentMethodEntity
import setupstate.AutoTopupSetupState

internal class SelectPaymentMethodUpdate(
    private val entity: PaymentMethodEntity
) : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            selectedPaymentMethod = entity
        )
    }
}
