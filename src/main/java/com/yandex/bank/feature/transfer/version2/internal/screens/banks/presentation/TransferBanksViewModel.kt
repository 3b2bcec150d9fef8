package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import androidx.lifecycle.viewModelScope

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData

import eo.SideEffect

import fz.NavigationHelper

import hp.Resource

import ij.asResultError
import ij.map

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import lz.BanksView

import nz.BanksAction
import nz.BanksContent
import nz.ViewState

import oo.BanksAnalyticsInteractor

import uo.BanksResult

/**
 * Drives the bank list screen and also serves as the bank check's view and router. Loading starts
 * as soon as it is built.
 */
internal class TransferBanksViewModel(
    private val repository: Transfer2Repository,
    bankCheckInteractorFactory: BankCheckInteractor.Factory,
    private val banksAnalyticsInteractor: BanksAnalyticsInteractor,
    mapper: ViewStateMapper,
    private val arguments: TransferBanksFragment.Arguments,
    private val navigationHelper: NavigationHelper
) : BaseViewModel<BanksAction, ViewState>(
    initialState = { ViewState(backVisible = arguments.backVisible, banks = Resource.Loading()) },
    mapper = mapper
),
    BanksView {

    // Holds the running load so a repeated loadBanks can cancel it before an older result
    // overwrites a newer one.
    private var loadJob: Job? = null
    // Bank checks run in viewModelScope, so they are cancelled when the view model is cleared. On
    // error, the code is preferred over the exception message for analytics.
    private val bankCheckInteractor: BankCheckInteractor = bankCheckInteractorFactory.create(
        agreementId = arguments.agreementId,
        money = arguments.money,
        comment = arguments.comment,
        view = this,
        router = this,
        coroutineScope = viewModelScope,
        onSuccessBankCheck = ::onSuccessBankCheck,
        onErrorBankCheck = { bankEntity, error, code, message ->
            banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
                result = AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.ERROR,
                errorMessage = code ?: error?.message,
                favorite = false
            )
            emitSideEffect(Event.BankChecked(bankEntity, code, message))
        }
    )

    // Must stay below loadJob's declaration: initializers run in order, and a later `= null` would
    // drop the job started here.
    init {
        loadBanks()
    }

    // A null entity still reports OK, but with favorite false, and no BankSelected is emitted.
    private fun onSuccessBankCheck(entity: TransferSelectedBankEntity?) {
        banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
            result = AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.OK,
            errorMessage = null,
            favorite = entity != null
        )
        entity?.let {
            emitSideEffect(Event.BankSelected(it))
        }
    }

    fun loadBanks() {
        loadJob?.cancel()
        // Emitted at once, before the coroutine runs.
        emitSideEffect(Event.Loading)
        loadJob = viewModelScope.launch {
            banksAnalyticsInteractor.analyticsReporter.eventReporter.reportEvent(
                "transfer.phone.other_bank.initiated",
                null
            )
            // Resets to Loading so a retry after an error shows progress again.
            setState { copy(banks = Resource.Loading()) }
            repository.getAllBanks(arguments.receiverPhone).onSuccess { result ->
                when (result) {
                    is BanksResult.Failure -> {
                        // A failure carried inside a successful response is reported and shown
                        // like a request failure.
                        banksAnalyticsInteractor.reportFailure(result.errorMessage)
                        setState {
                            copy(
                                banks = Resource.Error(result.asResultError())
                            )
                        }
                    }
                    is BanksResult.Success -> {
                        banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankLoaded(
                            result = AppAnalyticsReporter.TransferPhoneOtherBankLoadedResult.OK,
                            errorMessage = null
                        )
                        setState {
                            val mappedBanks = result.data.map {
                                TransferListItemData.BankWithAction(it)
                            }
                            copy(
                                banks = Resource.Success(
                                    data = BanksContent(mappedBanks)
                                )
                            )
                        }
                    }
                }
            }.onFailure { e ->
                banksAnalyticsInteractor.reportFailure(e.message)
                // A failed request or a thrown exception lands here.
                setState {
                    copy(
                        banks = Resource.Error(e)
                    )
                }
            }
        }
    }

    override fun getBanks(): Resource<List<TransferListItemData.BankWithAction>> {
        return state.banks.map {
            it.banks
        }
    }

    // The incoming resource's status is ignored. Only its data replaces the list, and missing data
    // clears it.
    override fun setBanks(banks: Resource<List<TransferListItemData.BankWithAction>>) {
        setState {
            copy(
                banks = this.banks.map {
                    it.copy(banks = banks.getData().orEmpty())
                }
            )
        }
    }

    sealed class Event : SideEffect {
        object Loading : Event()
        object Retry : Event()
        class BankSelected(val bank: TransferSelectedBankEntity) : Event()
        class BankChecked(
            bank: BankEntity,
            val receiverName: String?,
            val requestId: String?
        ) : Event()
    }

    interface Factory {
        fun create(
            arguments: TransferBanksFragment.Arguments
        ): TransferBanksViewModel
    }
}
