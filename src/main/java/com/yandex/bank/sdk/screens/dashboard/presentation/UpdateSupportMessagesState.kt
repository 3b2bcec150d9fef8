/*
 * Forwards to the view model's support message update, callable only from a coroutine.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

internal suspend fun DashboardViewModel.updateSupportMessagesState() {
    updateSupportMessages()
}
