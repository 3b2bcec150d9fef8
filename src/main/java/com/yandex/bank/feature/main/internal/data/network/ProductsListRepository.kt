/*
 * Fetches the user's cards entry point from MainScreenApi and saves the received DTO as JSON in
 * CommonStorage before mapping it to a CardsEntryPointEntity. A failure from safeCall is passed
 * through unchanged.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.squareup.moshi.Moshi
import com.yandex.bank.core.utils.dto.toResult
import com.yandex.bank.core.utils.ext.executeRequest as safeCall
import com.yandex.bank.feature.main.internal.data.network.dto.CardsEntryPointDto
import entity.CardsEntryPointEntity
import mappers.toEntity
import storage.CommonStorage

internal class ProductsListRepository(
    private val mainScreenApi: MainScreenApi,
    private val moshi: Moshi,
    internal val commonStorage: CommonStorage,
) {

    /**
     * Built on first access, so the Moshi adapter is created only once a successful response has
     * to be serialized.
     */
    internal val cardsEntryPointAdapter = lazy { moshi.adapter(CardsEntryPointDto::class.java) }

    suspend fun getUserCardsEntryPoint(): Result<CardsEntryPointEntity> {
        // safeCall yields a Result. fold keeps a failure as is and hands a success to toResult,
        // whose lambda receives the unwrapped data.
        return safeCall { mainScreenApi.getUserCardsEntryPoint() }
            .fold(
                onSuccess = { dataWithStatusResponse ->
                    dataWithStatusResponse
                        .toResult { data ->
                            // The raw response is stored as JSON before being mapped
                            cardsEntryPointAdapter.value.toJson(data).let {
                                commonStorage.save(it)
                            }
                            data.toEntity()
                        }
                },
                onFailure = { Result.failure(it) }
            )
    }
}
