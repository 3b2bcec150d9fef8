/*
 * Fetches recommended offers through the main screen API and turns the response into domain
 * entities by parsing each offer's div data. A failed request is passed on as a failure. Otherwise
 * the response's toResult maps its success data through toEntity.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.core.utils.ext.executeRequest as safeApiCall
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import com.yandex.bank.feature.main.internal.data.network.dto.GetRecommendOffersRequest
import com.yandex.bank.feature.main.internal.data.network.dto.RecommendOffer
import com.yandex.bank.feature.main.internal.data.network.dto.RecommendOffersSuccessData
import offers.RecommendOfferEntity
import offers.RecommendOffersEntity

internal class RecommendOffersRepository(
    private val mainScreenApi: MainScreenApi,
) {

    suspend fun getRecommendOffers(request: GetRecommendOffersRequest): Result<RecommendOffersEntity> {
        return safeApiCall { mainScreenApi.getRecommendOffers(request) }
            .fold(
                onSuccess = { response -> response.toResult { data -> data.toEntity() } },
                onFailure = { Result.failure(it) },
            )
    }

    /**
     * Keeps requestId and the order of the offers that parse, so if no offer parses the result
     * still succeeds with an empty list.
     */
    private suspend fun RecommendOffersSuccessData.toEntity(): RecommendOffersEntity {
        return RecommendOffersEntity(
            requestId = requestId,
            offers = offers.mapNotNull { it.toOfferEntity() }
        )
    }

    // Offers whose div data fails to parse are dropped.
    private suspend fun RecommendOffer.toOfferEntity(): RecommendOfferEntity? {
        // The parser returns a Result, and getOrNull turns its failure into null, which mapNotNull
        // in toEntity then skips.
        return BankDivParser().parse(divKitData).getOrNull()?.let {
            RecommendOfferEntity(offerId, it)
        }
    }
}
