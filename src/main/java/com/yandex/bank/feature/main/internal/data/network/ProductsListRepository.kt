package com.yandex.bank.feature.main.internal.data.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.yandex.bank.core.utils.dto.mapData
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.feature.main.internal.data.network.dto.CardsEntryPointDto
import entity.CardsEntryPointEntity
import mapper.toEntity
import storage.CommonStorage

internal class ProductsListRepository(
    private val mainScreenApi: MainScreenApi,
    private val moshi: Moshi,
    private val commonStorage: CommonStorage,
) {

    /**
     * Built on first use, not when the repository is constructed.
     */
    private val cardsEntryPointAdapter = lazy { moshi.adapter<CardsEntryPointDto>() }

    suspend fun getUserCardsEntryPoint(): Result<CardsEntryPointEntity> {
        // A failed call is passed on unchanged as a failed Result; nothing is saved in that case.
        return safeCall { mainScreenApi.getUserCardsEntryPoint() }
            .fold(
                onSuccess = { dataWithStatusResponse ->
                    dataWithStatusResponse
                        .mapData { data ->
                            // The raw response is stored as JSON before being mapped
                            cardsEntryPointAdapter.value.toJson(data).let {
                                // The stored JSON is the DTO form, so its shape follows
                                // CardsEntryPointDto rather than the entity.
                                commonStorage.save(it)
                            }
                            data.toEntity()
                        }
                },
                onFailure = { Result.failure(it) }
            )
    }
}
