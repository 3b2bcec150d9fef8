/*
 * Runs a transfers dashboard screen: it builds the first view state from the config's initial
 * data, loads dashboard data through the interactor into the screen state's resource, and passes
 * deep links to a resolver. A data request sets the resource to Loading, emits a side effect, then
 * stores Success or Error when the coroutine ends.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.dashboard.presentation

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.dashboard.domain.TransfersDashboardInteractor
import config.DashboardConfig
import dashboard.DashboardScreenState
import dashboard.DashboardSideEffect
import dashboard.DashboardViewState
import deeplink.DeepLinkResolver
import deeplink.DeepLinkResult
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router
import resource.Resource
import state.ViewModelStateHolder

internal class TransfersDashboardViewModel(
    private val config: DashboardConfig,
    private val resolver: DeepLinkResolver,
    val router: Router,
    private val interactor: TransfersDashboardInteractor
) : BaseViewModel<DashboardScreenState, DashboardViewState>(
    {
        DashboardViewState(
            config.initialData()
        )
    },
    ViewModelStateHolder(config, 1)
) {
    // Returns true only for a Handled result; an Unhandled link is logged with its uri and yields
    // false.
    fun handleDeeplink(uri: Uri): Boolean {
        return when (val result = resolver.resolve(uri.toString())) {
            is DeepLinkResult.Handled -> true
            is DeepLinkResult.Unhandled -> {
                Logger.log("[transfers-dashboard] Can't handle action", uri = uri)
                false
            }
        }
    }

    fun requestDashboardData() {
        val currentResource = currentState.resource

        // Once the resource is Success, later calls return here and data is never refetched;
        // Loading and Error fall through, so a call made during Loading starts another request.
        when (currentResource) {
            // do not update in success state
            is Resource.Success -> return

            else -> Unit
        }

        updateState {
            copy(resource = Resource.Loading())
        }

        emitSideEffect(DashboardSideEffect.DashboardRequested)

        // A failed result sets the resource to Error carrying the thrown exception.
        viewModelScope.launch {
            interactor.getDashboard()
                .onSuccess { result ->
                    updateState {
                        copy(resource = Resource.Success(result, false))
                    }
                }.onFailure { exception ->
                    updateState {
                        copy(resource = Resource.Error(exception))
                    }
                }
        }
    }
}
