/*
 * Reducer that stores a successful save response: the Success outcome's value becomes
 * autoTopupRequestEntity, and isSaving is left unchanged; SaveAutoTopupDoneUpdate and
 * SaveAutoTopupFailureUpdate clear that entity.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import autotopupentities.AutoTopupRequestEntity
import outcome.Outcome
import setupstate.AutoTopupSetupState

internal class SaveAutoTopupSuccessUpdate(
    private val entity: Outcome.Success<AutoTopupRequestEntity>
) : (AutoTopupSetupState) -> AutoTopupSetupState {
    override fun invoke(state: AutoTopupSetupState): AutoTopupSetupState {
        return state.copy(
            autoTopupRequestEntity = entity.value
        )
    }
}
