/*
 * Sets showRequisitesButton to true, then reports the flag read back from state.
 */
package com.yandex.bank.feature.card.internal.presentation.carddetails

internal suspend fun CardDetailsViewModel.showRequisites() {
    setState(state.value.copy(showRequisitesButton = true))
    analyticsReporter.reportShowRequisites(state.value.showRequisitesButton)
}
