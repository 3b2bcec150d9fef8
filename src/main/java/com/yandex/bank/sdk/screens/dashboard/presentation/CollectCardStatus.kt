/*
 * Collects card status updates for an agreement into the view model, calling the start hook before
 * the first value arrives.
 */
package com.yandex.bank.sdk.screens.dashboard.presentation

import kotlinx.coroutines.flow.onStart

internal suspend fun DashboardViewModel.collectCardStatus(safeAgreementId: String) {
    cardStatusRepository.observeCardStatus(safeAgreementId)
        .onStart { updateCardStatusOnStart() }
        .collect { cardStatus -> onCardStatusChanged(cardStatus) }
}
