/*
 * Opens the account sheet on the selected account of the state given at construction, not the
 * reduced one. With no selected account, the sheet is cleared and nothing is reported.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation


internal class ToolbarClickReducer(
    private val currentState: FpsPayState,
    private val viewModel: FpsPayEnrollViewModel,
) : (FpsPayState) -> FpsPayState {
    override fun invoke(oldState: FpsPayState): FpsPayState {
        return oldState.copy(
            bottomSheetState = currentState.selectedAccount?.let { account ->
                BottomSheetState(selectedAccount = account.toBottomSheetItem()).also {
                    // Reported on every invoke that has an account, so running the reducer twice
                    // reports twice.
                    viewModel.analyticsReporter.appAnalyticsReporter.reporter.reportEvent(
                        "card.main_screen.sbpay.connecting_account.click",
                        null
                    )
                }
            },
        )
    }
}
