/*
 * Returns a copy of the toolbar state with the progress indicator shown; it is the counterpart of
 * HideProgressToolbar.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.widgets.common.ToolbarView

private object ShowProgressToolbar : (ToolbarView.ToolbarState) -> ToolbarView.ToolbarState {

    override fun invoke(state: ToolbarView.ToolbarState): ToolbarView.ToolbarState = state.copy(isProgressVisible = true)
}
