/*
 * Holds the state of one transaction's detail screen and fills it from the TransactionArgument it
 * is given. Loading starts as soon as the object is built. An Entity argument is mapped at once
 * through TransactionInfoViewStateMapper. An Id argument is fetched in a coroutine from the
 * interactor and then either mapped or stored as an error. The running fetch is kept in loadJob so
 * that onCleared can cancel it.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.feature.transactions.api.TransactionsFeature.TransactionArgument
import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import com.yandex.bank.feature.transactions.impl.domain.interactors.GetTransactionInfoInteractorImpl
import com.yandex.bank.feature.transactions.impl.domain.states.TransactionState
import js.ScreenOpener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pk.Logger
import ws.TransactionInfoState
import ws.ViewModelDefaults

/**
 * Until a load finishes, the default state has isLoaded = false, empty strings, no images or
 * amounts, PURCHASE as the type and 0 as the title resource.
 */
internal class TransactionInfoViewModel(
    private val transactionInfoInteractor: GetTransactionInfoInteractorImpl,
    private val screenOpenerProvider: ScreenOpener,
    private val viewStateMapper: TransactionInfoViewStateMapper,
    private val transactionArgument: TransactionArgument?,
    private val screenOpener: ScreenOpener,
) : BaseViewModel<TransactionInfoState, TransactionInfoState>(
    defaultState = {
        TransactionInfoState(
            isLoaded = false,
            date = "",
            image = null,
            id = "",
            value = null,
            originalValue = null,
            cashback = null,
            errorText = null,
            paymentState = TransactionState.NORMAL,
            status = "",
            tags = emptyList(),
            additionalFields = emptyList(),
            transactionType = TransactionEntity.Type.PURCHASE,
            title = 0,
            commentViewState = null,
        )
    },
    defaults = ViewModelDefaults,
) {

    // Only the Id path sets this; it stays null when the argument already carried the entity.
    private var loadJob: Job? = null

    interface Factory {
        fun create(transactionArgument: TransactionArgument): TransactionInfoViewModel
    }

    init {
        loadTransactionInfo()
    }

    override fun onCleared() {
        loadJob?.cancel()
    }

    // Any earlier error is cleared first, so a retry starts from a clean state. A null argument
    // matches neither branch, so the reset is all that happens.
    fun loadTransactionInfo() = updateState {
        copy(error = null)
    }.also {
        when (transactionArgument) {
            is TransactionArgument.Entity -> {
                updateState {
                    viewStateMapper.map(transactionArgument.transaction)
                }
            }
            is TransactionArgument.Id -> {
                loadJob = viewModelScope.launch {
                    val transactionResult = transactionInfoInteractor.getTransactionInfo(
                        transactionArgument.transactionId,
                    )

                    // On failure the error is logged and stored in state, and the fields mapped
                    // earlier stay as they were.
                    transactionResult.exceptionOrNull()?.let { error ->
                        Logger.tag("TransactionInfoViewModel")
                        Logger.e("Error ${error.message}")
                        updateState {
                            copy(
                                error = error,
                            )
                        }
                    }

                    if (transactionResult.isSuccess) {
                        updateState {
                            viewStateMapper.map(transactionResult.getOrThrow())
                        }
                    }
                }
            }
        }
    }
}
