/*
 * Drives a screen that lists banks for a transfer. On creation it loads all banks through the
 * banks interactor and publishes the result into state through the banks property: Loading first,
 * then Success or Error. On success it also saves the returned transfer info to the data manager.
 * A bank check interactor, built with this view model as its status holder and token provider,
 * reports back through callbacks: a selected bank emits BankSelected, and a failed check emits
 * BankChecked. Analytics events are reported at each stage.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import androidx.lifecycle.viewModelScope
import banksanalytics.BanksAnalyticsInteractor
import banksstate.BanksEffect
import banksstate.BanksState
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.internal.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.internal.domain.BanksInteractor
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import resource.Resource
import sideeffect.SideEffect
import transferdata.BanksContract
import transferdata.DataManager

internal class TransferBanksViewModel @AssistedInject constructor(
    private val banksInteractor: BanksInteractor,
    bankCheckInteractorFactory: BankCheckInteractor.Factory,
    val banksAnalyticsInteractor: BanksAnalyticsInteractor,
    private val dataManager: DataManager,
    mapper: BanksStateMapper,
    @Assisted val arguments: TransferBankScreenArguments,
) : BaseViewModel<BanksEffect, BanksState>({ BanksState(arguments.initialBanks) }, mapper), BanksContract {

    @AssistedFactory
    internal interface Factory {
        fun create(arguments: TransferBankScreenArguments): TransferBanksViewModel
    }

    // The interactor runs in viewModelScope, so its work ends when the view model is cleared. On
    // failure, analytics gets the given message or, if that is null, the throwable's message. The
    // BankChecked side effect carries only the given message, which may be null.
    val bankCheckInteractor = bankCheckInteractorFactory.create(
        banksRequestStatusHolder = this,
        scope = viewModelScope,
        idempotencyTokenProvider = this,
        onBankSelected = ::onSuccessBankCheck,
        onBankCheckFailed = { bank, throwable, message ->
            val failureMessage = message ?: throwable?.message
            banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
                AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.ERROR,
                failureMessage,
                false
            )
            emitSideEffect(ViewAction.BankChecked(bank, message))
        }
    )

    private var loadJob: Job? = null

    // This block must stay below the loadJob declaration: an initializer that ran after it would
    // reset loadJob to null and lose the running job.
    init {
        loadBanks()
    }

    sealed class ViewAction : SideEffect {
        class BankChecked(val bank: BankEntity, val message: String?) : ViewAction()
        class BankSelected(val bank: TransferSelectedBankEntity) : ViewAction()
        object Dismiss : ViewAction()
        object Back : ViewAction()
    }

    // Implements the BanksContract property on top of screen state, so each assignment during
    // loading goes through updateState.
    override var banks: Resource<List<ListContentData.Bank>>
        get() = state.banks
        set(value) {
            updateState {
                copy(banks = value)
            }
        }

    fun loadBanks() {
        // Cancelling the earlier load means a repeated call cannot let an older result overwrite a
        // newer one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            banksAnalyticsInteractor.analyticsReporter.eventReporter.reportEvent(
                "transfer.phone.other_bank.initiated",
                null
            )
            banks = Resource.Loading()
            banksInteractor.loadAllBanks(
                type = arguments.transferType,
                transferInfo = arguments.transferInfo
            ).onSuccess { result ->
                banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankLoaded(
                    AppAnalyticsReporter.TransferPhoneOtherBankLoadedResult.OK,
                    null
                )
                dataManager.saveTransferInfo(result.transferInfo)
                banks = Resource.Success(result.banks.map { ListContentData.Bank(it) }, false)
            }.onFailure { throwable ->
                banksAnalyticsInteractor.reportError(throwable.message)
                banks = Resource.Error(throwable)
            }
        }
    }

    // The interactor calls this with null when no bank was selected. The OK analytics event is
    // still reported, with success false, and no side effect is emitted.
    private fun onSuccessBankCheck(selectedBank: TransferSelectedBankEntity?) {
        val isSuccess = selectedBank != null
        banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
            AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.OK,
            null,
            isSuccess
        )
        selectedBank?.run {
            emitSideEffect(ViewAction.BankSelected(this))
        }
    }
}
