/*
 * Starts registration from the fragment by launching the view model's suspend
 * startRegistrationProcess in viewModelScope, so the work is cancelled when the view model is
 * cleared.
 */
package com.yandex.bank.sdk.screens.registration.phoneconfirmation.presentation

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import kotlin.jvm.internal.Lambda

internal class StartRegistrationAction(private val fragment: PhoneConfirmationFragment) :
    Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        val model = this.fragment.viewModel
        model.viewModelScope.launch { model.startRegistrationProcess() }
    }
}
