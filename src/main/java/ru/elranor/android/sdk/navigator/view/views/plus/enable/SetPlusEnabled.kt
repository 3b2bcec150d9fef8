/*
 * Sends one enable or disable request for the Plus payment option and shows its outcome through
 * the view model's LiveData values and cached response.
 */
package ru.elranor.android.sdk.navigator.view.views.plus.enable

import java.util.concurrent.CancellationException
import ru.elranor.android.sdk.navigator.models.data.PaymentPlus

internal suspend fun PlusEnableViewModel.setPlusEnabled(
    accountId: String,
    isChecked: Boolean,
    plus: PaymentPlus
) {
    try {
        loadingState.value = false
        walletService.clientApi.enablePlus(accountId, isChecked)
        // Keeps the cached payment in step with the new state, and stays null if nothing was
        // cached.
        lastResponse = lastResponse?.copy(payment = plus.copy(enable = isChecked))
        successEvent.value = Unit
    } catch (e: Throwable) {
        // Put the switch back where it was when the request fails
        if (e !is CancellationException) {
            switchState.value = !isChecked
        }
    }
    // Runs after success and after any caught failure, cancellation included, unlocking the
    // controls.
    loadingState.value = true
}
