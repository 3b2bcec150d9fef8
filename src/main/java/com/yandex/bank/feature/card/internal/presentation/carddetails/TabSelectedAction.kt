/*
 * Stores the picked tab index for the selected card in the view model's state, keyed by card id.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.widgets.common.tabview.TabView
import cardutils.idOf

private class TabSelectedAction(private val fragment: CardDetailsFragment) : (TabView.Tab) -> Unit {

    override fun invoke(tab: TabView.Tab) {
        with(fragment.getViewModel()) {
            val tabIndex = tab.index
            val state = state
            // If no card is selected, the tab choice is not saved.
            val cardId = state.selectedCard()?.idOf() ?: return
            // Adding the pair replaces any earlier index for that card. For example, {A=0} plus A
            // to 2 gives {A=2}.
            val tabIndexes = state.tabIndexes + (cardId to tabIndex)
            this.state = state.copy(tabIndexes = tabIndexes)
        }
    }
}
