/*
 * Builds the toolbar state from the view state and from whether the content is visible. Before
 * that, it announces the state's toolbar text for accessibility when that text differs from the
 * current title.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.ToolbarView
import replenishstate.ReplenishViewState
import ru.yandex.mobile.gasstations.R

private class RenderToolbarState(
    private val viewState: ReplenishViewState,
    private val fragment: ReplenishFragment,
    private val isContentVisible: Boolean,
) : (ToolbarView.State) -> ToolbarView.State {

    override fun invoke(it: ToolbarView.State): ToolbarView.State {
        // Announces only when toolbarText is non-null and not equal to the incoming title, so
        // re-rendering with the same title stays silent.
        if (it.title != viewState.toolbarText && viewState.toolbarText != null) {
            fragment.binding.root.announceForAccessibility(
                viewState.toolbarText.toCharSequence(
                    fragment.requireContext()
                )
            )
        }
        // Visible content gets the screen title, a menu and a close button. Otherwise the toolbar
        // gets an empty hidden title, a placeholder right part and no close button. The
        // accessibility title is always toolbarText, even when it is null.
        return it.copy(
            title = if (isContentVisible) Text.Resource(R.string.bank_sdk_deposit_deposit_screen_title) else Text.createTextOrHidden(""),
            rightPart = if (isContentVisible) ToolbarView.State.ToolbarRightPart.Menu else ToolbarView.State.ToolbarRightPart.Placeholder(),
            isCloseButtonNeeded = isContentVisible,
            accessibilityTitle = viewState.toolbarText
        )
    }
}
