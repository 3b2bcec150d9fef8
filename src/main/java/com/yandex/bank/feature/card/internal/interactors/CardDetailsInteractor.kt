/*
 * Supplies card data for one card info id: card details, the ordered card list, Mir and Samsung
 * Pay data, and card status changes. The card list comes from two card info repository requests
 * run at the same time. One gives the order, groups and promos, and the other gives specs that
 * update each card. Mir, Samsung Pay and status calls get their idempotency token from a provider
 * the caller passes in, keyed by card id.
 */
package com.yandex.bank.feature.card.internal.interactors

import cardentities.CardListEntry
import cardentities.CardMirData
import cardentities.CardSamsungPayData
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.card.internal.repositories.CardInfoRepository
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import outcomes.Outcome
import outcomes.StatusChangeOutcome
import remoteconfig.RemoteConfig
import bankcards.BankCard
import bankcards.BankCardDetails
import bankcards.CardListItem
import bankcards.CardSpecs

internal class CardDetailsInteractor @AssistedInject constructor(
    private val cardRepository: CardRepository,
    private val remoteConfig: RemoteConfig,
    private val cardInfoRepositoryFactory: CardInfoRepository.Factory,
    @Assisted private val cardInfoId: String
) {
    @AssistedFactory
    interface CardDetailsInteractorFactory {
        fun create(
            @Assisted cardInfoId: String,
        ): CardDetailsInteractor
    }

    /**
     * Built once per interactor, bound to the assisted cardInfoId, so every list request uses that
     * id.
     */
    private val cardInfoRepository = cardInfoRepositoryFactory.create(cardInfoId)

    @Suppress("TooGenericExceptionCaught")
    suspend fun getBankCardDetails(
        cardId: String,
        token: String,
        tspPaymentWalletId: String,
        managementToken: String
    ): Result<Outcome<BankCardDetails>> {
        return cardRepository.getBankCardDetails(cardId, token, tspPaymentWalletId, managementToken)
    }

    suspend fun getBankCards(): Result<List<CardListEntry>> = coroutineScope {
        // Started before the awaited request so both run at the same time. A failed Result here
        // does not fail the list: createCardWithNewSpecs then keeps the card unchanged.
        val bankCardsWithPromosNewEndpoint = async { cardInfoRepository.getBankCardsWithPromosNewEndpoint() }
        // On failure the whole scope returns that failure, but coroutineScope still waits for the
        // async request to complete first.
        val bankCardsData = cardInfoRepository.getBankCardsWithPromos().getOrElse {
            return@coroutineScope Result.failure(it)
        }
        // Deleted cards are dropped here, so list items that point to them match nothing and are
        // left out.
        val visibleCards = bankCardsData.cards.filter { it.status != BankCardStatusEntity.DELETED }
        // Items keep the order of bankCardsData.items; each group gets only the promos whose
        // groupId equals its id.
        val customizedList = bankCardsData.items.mapNotNull { item ->
            when (item) {
                is CardListItem.Card -> createCardWithNewSpecs(visibleCards, item, bankCardsWithPromosNewEndpoint)
                is CardListItem.Group -> {
                    val groupPromos = bankCardsData.promos
                        .filter { it.groupId == item.id }
                    CardListEntry.Group(item.id, groupPromos)
                }
            }
        }.ifEmpty {
            // Used when no item maps to an entry, for example empty items or items that refer only
            // to deleted cards; then each visible card appears in cards order.
            visibleCards.map { CardListEntry.Card(it) }
        }
        Result.success(customizedList)
    }

    /**
     * The token comes from withIdempotencyToken keyed by cardId and is passed to the repository
     * call.
     */
    suspend fun getCardMirData(
        cardId: String,
        deviceId: String,
        walletId: String,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<CardMirData> = idempotencyTokenProvider.withIdempotencyToken(cardId) { token ->
        cardRepository.getCardMirData(cardId, deviceId, walletId, token)
    }

    suspend fun getCardSamsungPayData(
        cardId: String,
        deviceId: String,
        walletId: String,
        idempotencyTokenProvider: IdempotencyTokenProvider
    ): Result<CardSamsungPayData> = idempotencyTokenProvider.withIdempotencyToken(cardId) { token ->
        cardRepository.getCardSamsungPayData(cardId, walletId, deviceId, token)
    }

    @Suppress("TooGenericExceptionCaught", "ReturnCount")
    private suspend fun createCardWithNewSpecs(
        cards: List<BankCard>,
        cardListItem: CardListItem.Card,
        newCardDetails: Deferred<Result<CardSpecs>>
    ): CardListEntry.Card? {
        // A card missing from the visible list, such as a deleted one, yields null, and mapNotNull
        // drops it.
        val card = cards.firstOrNull { it.cardId == cardListItem.id } ?: return null
        // The first await suspends until the specs request ends, and later calls reuse its result.
        // A failed request or no spec with this cardId returns the card unchanged.
        val newSpecs = newCardDetails.await().getOrNull()?.specs?.firstOrNull {
            it.cardId == card.cardId
        } ?: return CardListEntry.Card(card)
        // Status always comes from the specs; name and design, then expiry, are replaced only when
        // their remote config flags are on.
        var updatedCard = card.copy(status = newSpecs.status)
        if (remoteConfig.isNewDesignEnabled()) {
            updatedCard = updatedCard.copy(
                name = newSpecs.name,
                design = newSpecs.design
            )
        }
        if (remoteConfig.isNewExpiryEnabled()) {
            updatedCard = updatedCard.copy(expiry = newSpecs.expiry)
        }
        return CardListEntry.Card(updatedCard)
    }

    /**
     * shouldKeepToken is true only for a successful Challenge outcome; a failure or any other
     * outcome gives false.
     */
    suspend fun setBankCardStatus(
        cardId: String,
        status: BankCardStatusEntity,
        processingTokenProvider: IdempotencyTokenProvider,
        verificationToken: String,
    ): Result<StatusChangeOutcome<Any>> =
        processingTokenProvider.withConditionalIdempotencyToken(
            cardId,
            shouldKeepToken = { result ->
                (result.getOrNull() as? StatusChangeOutcome<*>)?.let { it is StatusChangeOutcome.Challenge } == true
            }
        ) { idempotencyToken ->
            cardRepository.setBankCardStatus(
                cardId,
                status,
                idempotencyToken,
                verificationToken
            )
        }
}
