/*
 * Supplies the landing screen's starting state, which is always Loading. The shared Instance is
 * what the view model hands to its base class.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

import state.CardLandingState

internal class CardLandingViewModelInitialState : () -> CardLandingState {
    override fun invoke(): CardLandingState =
        CardLandingState.Loading

    companion object {
        val Instance = CardLandingViewModelInitialState()
    }
}
