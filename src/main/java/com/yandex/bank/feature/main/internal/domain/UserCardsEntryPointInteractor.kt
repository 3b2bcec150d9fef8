/*
 * Publishes the state of the user cards entry point through a StateFlow that starts at Loading.
 * requestCardsEntryPoint first shows the cached entry point JSON from common storage, or Empty if
 * there is none. It then fetches a fresh entry point in the given scope and replaces the state on
 * success. When the remote config flag is off, the state is set to Loading and nothing is read or
 * fetched.
 */
package com.yandex.bank.feature.main.internal.domain

import logging.Logger
import com.yandex.bank.feature.main.internal.data.network.ProductsListRepository
import mainscreen.MainScreenRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import entrypoint.CardsEntryPointState
import mappers.toEntity

internal class UserCardsEntryPointInteractor(
    private val mainScreenRepository: ProductsListRepository,
    private val mainScreenRemoteConfig: MainScreenRemoteConfig,
) {

    private val cardsEntryPointState: MutableStateFlow<CardsEntryPointState> =
        MutableStateFlow(CardsEntryPointState.Loading)

    val cardsEntryPointFlow
        get() = cardsEntryPointState

    fun requestCardsEntryPoint(scope: CoroutineScope) {
        if (!mainScreenRemoteConfig.isEnabled()) {
            cardsEntryPointState.value = CardsEntryPointState.Loading
            return
        }
        // This read is synchronous on the calling thread. A missing stored string and a null parse
        // result both leave cachedEntity null.
        val cachedEntity = mainScreenRepository.commonStorage.getCardsEntryPointJson()
            ?.let { mainScreenRepository.cardsEntryPointAdapter.value.fromJson(it) }
            ?.let { it.toEntity() }
        cachedEntity?.let {
            cardsEntryPointState.value = CardsEntryPointState.Success(it)
        } ?: kotlin.run {
            cardsEntryPointState.value = CardsEntryPointState.Empty
        }
        scope.launch {
            mainScreenRepository.getUserCardsEntryPoint()
                .onSuccess {
                    cardsEntryPointState.value = CardsEntryPointState.Success(it)
                }.onFailure {
                    Logger.error("Error occurred while loading UserCards EntryPoint", it)
                    // A failed fetch sets Error only when there was no cached entity. Otherwise
                    // the Success built from the cache stays visible.
                    cachedEntity ?: run { cardsEntryPointState.value = CardsEntryPointState.Error }
                }
        }
    }
}
