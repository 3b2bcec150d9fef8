package com.yandex.bank.feature.main.internal.screens.main

import eo.StateMapper
import loading.LoadingState
import mainstate.MainState
import mainstate.MainViewState

/** The skeleton until products first load, the error when nothing loaded, else the products (kept while refreshing). */
internal class MainViewStateMapper : StateMapper<MainState, MainViewState> {

    override fun mapToViewState(state: MainState): MainViewState {
        val products = state.products.dataOrNull()
        return MainViewState(
            isLoading = products == null && state.products is LoadingState.Loading,
            isError = state.products is LoadingState.Error,
            isContentVisible = products != null,
            products = products?.products.orEmpty(),
        )
    }
}
