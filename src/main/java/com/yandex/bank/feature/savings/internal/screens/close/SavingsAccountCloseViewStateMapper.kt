/*
 * Turns the close screen's state into view texts, choosing per text between a server-given string
 * and one of the screen's string resources.
 */
package com.yandex.bank.feature.savings.internal.screens.close

import closestate.SavingsAccountCloseState
import closestate.SavingsAccountCloseViewState
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.mvp.StateMapper
import ru.yandex.mobile.gasstations.R

/** The link's texts, or the screen's own where it gave none; the secondary button only when asked for. */
internal class SavingsAccountCloseViewStateMapper : StateMapper<SavingsAccountCloseState, SavingsAccountCloseViewState> {
    override fun mapToViewState(state: SavingsAccountCloseState) = SavingsAccountCloseViewState(
        title = state.title?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_close_title),
        subtitle = state.subtitle?.let { Text.constant(it) } ?: Text.Empty.EMPTY,
        actionButtonTitle = state.actionButtonTitle?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_close_action),
        secondaryButtonTitle = if (state.showSecondary == true) {
            // showSecondary is a nullable Boolean, so only an explicit true shows the button; with
            // no title given, the button reads the cancel resource.
            state.secondaryButtonTitle?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_savings_close_cancel)
        } else {
            // When showSecondary is null or false, the result is null whatever
            // secondaryButtonTitle holds, and that null is what makes the fragment hide the
            // button.
            null
        },
        isActionButtonProgressLoading = state.isActionButtonProgressLoading,
    )
}
