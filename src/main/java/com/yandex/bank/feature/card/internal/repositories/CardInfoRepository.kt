/*
 * Fetches data for one card id through CardApi in two forms: a public-info call returned as is,
 * and a carousel call sent through a cacheable wrapper and mapped into CardCarouselEntity. The
 * carousel mapping copies each card's fields, filters its settings by config and translates its
 * product type.
 */
package com.yandex.bank.feature.card.internal.repositories

import cardcarousel.CardCarouselEntity
import cardcarousel.CardCarouselItem
import com.yandex.bank.core.common.data.Cacheable
import com.yandex.bank.core.utils.dto.DataWithStatusResponse
import com.yandex.bank.core.utils.dto.toEntity
import com.yandex.bank.core.utils.ext.runCatchingResponse
import com.yandex.bank.feature.card.api.entities.CardCarouselProductType
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.dto.BankCardPublicInfoRequest
import com.yandex.bank.feature.card.internal.network.dto.CardProductType
import com.yandex.bank.feature.card.internal.network.dto.CarouselCardDetails
import com.yandex.bank.feature.card.internal.network.dto.GetCardCarouselRequest
import com.yandex.bank.feature.card.internal.network.dto.GetCardCarouselResponse
import com.yandex.bank.feature.settings.api.data.SettingDto
import settingsmapper.toSettingsItemEntity

internal class CardInfoRepository(
    private val cardApi: CardApi,
    private val cardId: String,
    private val config: CardInfoConfig,
    private val cardCarouselCacheable: Cacheable<DataWithStatusResponse<GetCardCarouselResponse>>
) {

    /**
     * The result comes from runCatchingResponse around the public-info request, with no mapping or
     * caching.
     */
    suspend fun getCardsWithPromos() = runCatchingResponse {
        cardApi.getBankCardPublicInfo(BankCardPublicInfoRequest(cardId = cardId))
    }

    /**
     * checkCache goes to the cacheable along with the network lambda. A success is converted by
     * toEntity using mapCarouselResponse, and a failure is passed on as Result.failure.
     */
    suspend fun getCardsWithoutPromosV2(checkCache: Boolean) =
        cardCarouselCacheable.request(checkCache) {
            cardApi.getCardCarousel(GetCardCarouselRequest(cardId))
        }.fold(
            onSuccess = { it.toEntity(::mapCarouselResponse) },
            onFailure = { Result.failure(it) }
        )

    private fun mapCarouselResponse(response: GetCardCarouselResponse) = CardCarouselEntity(
        response.cards.map(::mapCard)
    )

    /**
     * Settings are empty when config disables them. Otherwise null settings count as an empty
     * list, and items that map to null are dropped.
     */
    private fun mapCard(card: CarouselCardDetails) = CardCarouselItem(
        title = card.title,
        subtitle = card.subtitle,
        id = card.id,
        settings = if (config.isSettingsEnabled) card.settings.orEmpty().mapNotNull(SettingDto::toSettingsItemEntity)
        else emptyList(),
        productType = when (card.productType) {
            // The when has no else branch, so a new CardProductType constant stops compilation
            // until it is mapped here.
            CardProductType.WALLET -> CardCarouselProductType.WALLET
            CardProductType.PRO -> CardCarouselProductType.PRO
            CardProductType.CREDIT_LIMIT -> CardCarouselProductType.CREDIT_LIMIT
            CardProductType.UNKNOWN -> CardCarouselProductType.UNKNOWN
        }
    )
}
