/*
 * Retry handler for the landing screen. It starts the view model's reload in viewModelScope, so
 * the request stops once the view model is cleared.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal class GetViewBindingReloadAction(private val fragment: CardLandingFragment) : () -> Unit {
    override fun invoke() {
        val model = fragment.viewModel
        model.viewModelScope.launch { model.reload() }
    }
}
