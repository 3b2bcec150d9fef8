/*
 * Loads one transaction's DivKit info by id, both on creation and on retry, and keeps it as a
 * Resource in the state that ViewStateMappers turns into view states. Deeplinks from the div view
 * go to the resolver. The secondary error button opens the deeplink carried by a
 * FailDataException, if the error has one.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.transactions.impl.data.TransactionsRepository
import divtransaction.DivTransactionInfoState
import divtransaction.DivTransactionInfoViewState
import kotlinx.coroutines.launch
import logging.Logger
import mappers.ViewStateMappers
import deeplinks.DeeplinkResolver
import navigation.ScreenOpener
import resource.Resource

internal class DivTransactionInfoViewModel(
    private val repository: TransactionsRepository,
    val deeplinkResolver: DeeplinkResolver,
    val screenParams: DivTransactionScreenParams,
    val screenOpener: ScreenOpener
) : BaseViewModel<DivTransactionInfoViewState, DivTransactionInfoState>(
    initialStateProvider = {
        DivTransactionInfoState(info = Resource.Loading())
    },
    viewStateMapper = ViewStateMappers
) {

    init {
        loadData()
    }

    // Returns the resolver's answer straight to the div view's action handler.
    fun resolveDeeplink(uri: Uri): Boolean {
        return deeplinkResolver.resolve(uri)
    }

    fun onClickRetry() {
        loadData()
    }

    fun onErrorSecondaryButtonClick() {
        // Only an Error resource carries a throwable; in Loading or Success this is null and the
        // click does nothing.
        val errorThrowable = (state.info as? Resource.Error)?.throwable
        if (errorThrowable is FailDataException) {
            errorThrowable.deeplink()?.let(screenOpener::open)
        }
    }

    private fun loadData() {
        viewModelScope.launch {
            // Reset to Loading before each request so a retry from the error screen shows progress
            // again.
            state = state.copy(info = Resource.Loading())
            repository.getDivTransactionInfo(screenParams.transactionId)
                .onSuccess { transactionInfo ->
                    state = state.copy(info = Resource.Success(transactionInfo, false))
                }
                .onFailure { e ->
                    state = state.copy(info = Resource.Error(e))
                    Logger.error(throwable = e, message = "Can't load divkit transaction info")
                }
        }
    }

    interface Factory {
        fun create(screenParams: DivTransactionScreenParams): DivTransactionInfoViewModel
    }
}
