/*
 * Holds the merchants screen state and loads it once when the view model is created. The state
 * starts empty, is switched to Loading, and is replaced by Success or Error when the repository
 * call in viewModelScope completes.
 */
package com.yandex.bank.feature.internal.screens

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.internal.data.MerchantsRepository
import hp.Resource
import kotlinx.coroutines.launch
import ts.MerchantsAction
import ts.MerchantsMapper
import ts.MerchantsState
import wp.MerchantsDependencies

internal class MerchantsViewModel(
    private val repository: MerchantsRepository,
    val merchantsDependencies: MerchantsDependencies,
    mapper: MerchantsMapper
): BaseViewModel<MerchantsAction, MerchantsState>({
    MerchantsState()
}, mapper) {
    init {
        updateState { copy(state = Resource.Loading()) }

        viewModelScope.launch {
            repository.getMerchants().fold(
                onSuccess = {
                    updateState { MerchantsState(Resource.Success(it, false)) }
                },
                onFailure = {
                    updateState { copy(state = Resource.Error(error = it)) }
                }
            )
        }
    }
}
