/*
 * Recomputes the card screen for one product and writes the result into the interactor's shared
 * state. An agreement lookup comes first, then a card load, and a failure in either sets an error
 * state and returns early. The outcome then depends on how many non-deleted cards exist and
 * whether an application is pending: it hands off to application polling, shows a multiple-card
 * view, or shows one card's reissue or single view.
 */
package com.yandex.bank.feature.card.internal.interactors

import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.card.api.entities.BankCardType
import qo.ImageModel
import ru.yandex.mobile.gasstations.R
import wq.CardItem
import wq.CardScreenState

internal class RefreshCardStateAction(
    private val interactor: CardStateInteractorImpl,
    private val issued: Boolean
) {
    suspend fun run() {
        // Only the failure matters here; the agreement value itself is discarded.
        interactor.agreementProvider.getExistedOrDefault(interactor.productId).getOrElse {
            interactor.state.value = CardScreenState.Error(interactor.getErrorImage(null))
            return
        }

        val result = interactor.cardRepository.loadCards().getOrElse {
            interactor.state.value = CardScreenState.Error(interactor.getErrorImage(null))
            return
        }
        val hasPending = result.items.any { it is CardItem.Pending }
        val hasPlastic = result.bankCards.any { it.type == BankCardType.PLASTIC }
        // Polling continues only while attempts remain and a virtual card application is still pending
        val withPolling = interactor.pendingJobs.attemptsCount(interactor.productId) <
            interactor.settings.maxPollAttempts() && hasPending && !hasPlastic

        // Deleted cards are dropped only from display, so hasPlastic above still counts a deleted
        // plastic card.
        val displayCards = result.bankCards.filter { it.status != BankCardStatusEntity.DELETED }

        // With no visible cards, the application and the pending flag go to the interactor's
        // polling routine instead of setting state here.
        if (displayCards.isEmpty()) {
            interactor.pollCardApplicationStatus(result.application, hasPending)
        } else {
            // A pending item forces the multiple view even with a single visible card, for example
            // one active card plus one pending application.
            if (displayCards.size > 1 || hasPending) {
                interactor.state.value = CardScreenState.Multiple(
                    showHistoryTitle = issued,
                    showBottomContainer = withPolling,
                    image = if (interactor.settings.useCardImage()) {
                        // The resource icon is used when card images are disabled, or when the
                        // application or its image is null.
                        result.application
                            ?.image
                    } else {
                        null
                    }
                        ?: ImageModel.Resource(R.drawable.bank_sdk_ic_card_multiple)
                )
            } else {
                val placedAttemptsLeft = interactor.pendingJobs.attemptsLeft(interactor.productId)
                val bankCard = displayCards.first()
                interactor.state.value = when (bankCard.status) {
                    BankCardStatusEntity.REISSUE -> CardScreenState.Reissue(
                        cardImage = interactor.imageFor(bankCard, result.application)
                    )

                    else -> {
                        // For example, 2 attempts left with maxReissues 3 shows the button, while
                        // 3 left does not.
                        val withReissue = placedAttemptsLeft < interactor.settings.maxReissues()
                        CardScreenState.Single(
                            card = bankCard,
                            isReduced = issued,
                            cardImage = interactor.imageFor(bankCard, result.application),
                            withReissueButton = withReissue
                        )
                    }
                }
            }
        }
    }
}
