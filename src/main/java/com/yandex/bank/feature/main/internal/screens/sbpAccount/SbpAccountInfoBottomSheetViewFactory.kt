/*
 * Builds the bottom-sheet view for the account-info screen: a BankDivView filled with the view
 * state's div data, with its actions sent to the fragment's deeplink resolver.
 */
package com.yandex.bank.feature.main.internal.screens.sbpAccount

import android.view.View
import com.yandex.bank.core.divkit.ui.BankDivView
import screenstate.SbpAccountInfoViewState

internal class SbpAccountInfoBottomSheetViewFactory(
    private val fragment: SbpAccountInfoFragment,
    private val viewState: SbpAccountInfoViewState,
) : () -> View {
    override fun invoke(): View {
        return BankDivView(
            context = fragment.requireContext(),
        ).apply {
            setData(
                data = (viewState as SbpAccountInfoViewState.Content).divData,
            )
            setActionHandler(
                handler = SbpAccountInfoDeeplinkHandler(
                    fragment = fragment,
                )
            )
        }
    }
}
