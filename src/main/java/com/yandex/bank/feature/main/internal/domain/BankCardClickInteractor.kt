/*
 * Routes card taps on the main screen to a card screen and keeps card statuses flowing to a caller
 * while reporting each one to analytics. openCardScreen resets the stored state for the agreement
 * before it navigates. reloadCardsStates starts one coroutine per agreement id in the scope it is
 * given. Each coroutine subscribes to the facade's state stream and asks for a load when
 * collection begins. For every emitted status it first sends an analytics event and then invokes
 * the callback, and the coroutines run as long as the caller's scope.
 */
package com.yandex.bank.feature.main.internal.domain

import logging.Logger
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.ProductsScreenCardStatusStatus
import mainscreen.MainCardsScreenProvider
import navigation.Router
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onStart
import cardstates.CardsStatesFacade
import cardstatus.CardStatus

/**
 * Class that handles clicks on cards, reports analytics and loads card statuses
 */
internal class BankCardClickInteractor(
    private val mainCardsScreenProvider: MainCardsScreenProvider,
    private val cardsStatesFacade: CardsStatesFacade,
    private val reporter: AppAnalyticsReporter
) {

    fun openCardScreen(
        router: Router,
        featured: Boolean,
        agreementId: String?,
    ) {
        // The state is cleared before the null check, so clearCardState also receives a null id,
        // even though navigation is then abandoned.
        cardsStatesFacade.clearCardState(agreementId)
        if (agreementId == null) {
            Logger.error(
                "failed to open card screen from main screen - no agreementId"
            )
            return
        }
        router.navigateTo(
            mainCardsScreenProvider.createCardScreen(agreementId, featured)
        )
    }

    fun reloadCardsStates(
        agreementIds: List<String>?,
        scope: CoroutineScope,
        callback: (agreementId: String, cardStatus: CardStatus) -> Unit
    ) {
        // A null list starts nothing. Each id gets its own collector, so an id listed twice is
        // observed and loaded twice.
        agreementIds?.forEach { agreementId ->
            fun reportCardState(cardState: CardStatus) {
                // Existed and ExistedCompact map the same way, and featured is checked before
                // issued. A card that is both featured and issued therefore reports
                // EXISTED_FEATURED.
                val state = when (cardState) {
                    is CardStatus.Absent -> ProductsScreenCardStatusStatus.ABSENT
                    is CardStatus.Error -> ProductsScreenCardStatusStatus.ERROR
                    is CardStatus.Existed -> {
                        when {
                            cardState.featured -> ProductsScreenCardStatusStatus.EXISTED_FEATURED
                            cardState.issued -> ProductsScreenCardStatusStatus.EXISTED_ISSUED
                            else -> ProductsScreenCardStatusStatus.EXISTED
                        }
                    }
                    is CardStatus.ExistedCompact -> {
                        when {
                            cardState.featured -> ProductsScreenCardStatusStatus.EXISTED_FEATURED
                            cardState.issued -> ProductsScreenCardStatusStatus.EXISTED_ISSUED
                            else -> ProductsScreenCardStatusStatus.EXISTED
                        }
                    }
                    is CardStatus.IssueFailed -> ProductsScreenCardStatusStatus.ISSUE_FAILED
                    is CardStatus.Loading -> ProductsScreenCardStatusStatus.LOADING
                }
                val params = LinkedHashMap<String, Any>(1)
                params["status"] = state.originalValue
                // Each event carries a single "status" parameter holding the enum's originalValue.
                reporter.eventReporter.reportEvent("products_screen.card.status", params)
            }

            scope.launch {
                cardsStatesFacade.observeCardState(agreementId)
                    .onStart {
                        // The load is requested in onStart, so it runs once per launched
                        // coroutine, before the observed flow starts delivering states to this
                        // collector.
                        cardsStatesFacade.loadCardState(agreementId)
                    }
                    .collect { cardState ->
                        reportCardState(cardState)
                        // The callback runs after reporting for every emission, so analytics sees
                        // each status the caller sees.
                        callback.invoke(agreementId, cardState)
                    }
            }
        }
    }
}
