/*
 * Drives the card landing screen's state. On creation it launches reload, which sets Loading and
 * asks the issue interactor to create an application. It then ends in Loaded, carrying the
 * response's application id and agreement, or in Error, carrying the failure. The state is passed
 * through unchanged as the view state.
 */
package com.yandex.bank.feature.card.internal.presentation.cardlanding

import androidx.lifecycle.viewModelScope
import cardopen.CommunicationFullScreenInfoBinding
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.card.internal.interactors.CardIssueInteractor
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.launch
import landing.CardLandingItems
import logging.Logger
import navigation.Router
import screens.ScreensFactory
import state.CardLandingState

internal class CardLandingViewModel(
    private val cardIssueInteractor: CardIssueInteractor,
    val screensFactory: ScreensFactory,
    val cardOpenScreenHelper: CommunicationFullScreenInfoBinding,
    val reporter: AppAnalyticsReporter,
    val router: Router
) : BaseViewModel<CardLandingState, CardLandingState>(
    CardLandingViewModelInitialState.Instance,
    StateMapper { it }
) {

    // Starts the first load as soon as the view model exists. It runs in viewModelScope, so it is
    // cancelled when the view model is cleared.
    init {
        viewModelScope.launch { reload() }
    }

    // Can be called again, as the reload action does. Each call resets to Loading first, so a
    // previous Loaded or Error state is replaced while the request runs.
    suspend fun reload() {
        setState(CardLandingState.Loading)
        cardIssueInteractor.createApplication(this)
            .onSuccess { response ->
                setState(
                    CardLandingState.Loaded(
                        items = CardLandingItems.items,
                        cardId = response.applicationId,
                        agreement = response.agreement
                    )
                )
            }
            .onFailure { exception ->
                Logger.error("Exception during reload() in CardLandingViewModel", exception)
                setState(
                    CardLandingState.Error(
                        ErrorView.State(
                            cause = exception
                        )
                    )
                )
            }
    }
}
