/*
 * Holds the state of the account details screen. It loads details for the params' agreement id
 * through the interactor as soon as it is constructed, and again on each refresh. Deeplinks and
 * plain links go to the resolver, and a deeplink that fails to resolve is logged.
 */
package com.yandex.bank.feature.accountdetails.internal.screens.accountdetails

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.yandex.bank.feature.accountdetails.internal.interactors.AccountDetailsInteractor
import deeplinks.DeeplinkResolver
import details.AccountDetailsState
import kotlinx.coroutines.launch
import logging.Logger
import screens.ScreenViewModel

internal class AccountDetailsViewModel(
    val params: AccountDetailsParams,
    private val interactor: AccountDetailsInteractor,
    private val deeplinkResolver: DeeplinkResolver,
) : ScreenViewModel<AccountDetailsState>({
    AccountDetailsState()
}) {

    init {
        fetchDetails()
    }

    override fun handleDeeplink(uri: Uri): Boolean {
        // apply returns the resolver's result unchanged, so the caller still gets false after the
        // failure is logged.
        return deeplinkResolver.resolve(uri.toString()).apply {
            if (this == false)
                Logger.log("Failed to resolve deeplink on account details screen")
        }
    }

    override fun refresh() = fetchDetails()

    override fun openLink(link: String) = deeplinkResolver.open(link)

    private fun fetchDetails() {
        viewModelScope.launch {
            // The error is cleared before the request, so a retry drops the old error from state
            // while it runs.
            setState(getState().copy(error = null))
            interactor.getDetails(params.agreementId).onSuccess {
                setState(getState().copy(details = it))
            }.onFailure {
                Logger.log("Failed to fetch account details", throwable = it)
                // Details from an earlier load stay in state; only the error field changes.
                setState(getState().copy(error = it))
            }
        }
    }

    interface Factory {
        fun create(params: AccountDetailsParams): AccountDetailsViewModel
    }
}
