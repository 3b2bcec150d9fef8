/*
 * Gives the activity its finish result builder and payment command facade, and starts the error
 * repository in viewModelScope, so that work is cancelled when the view model is cleared.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import errors.ErrorRepository
import kotlinx.coroutines.launch

internal class TarifficatorFlowViewModel(
    val finishBuilder: FinishResultBuilder,
    private val errorRepository: ErrorRepository,
    val paymentCommands: PaymentFlowCommandFacade
) : ViewModel() {

    fun startCheckoutPaymentFlow() {
        viewModelScope.launch {
            errorRepository.start()
        }
    }
}
