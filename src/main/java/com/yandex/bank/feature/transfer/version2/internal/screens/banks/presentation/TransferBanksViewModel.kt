/*
 * Holds the state of the bank selection screen and loads the bank list for the receiver phone as
 * soon as it is created. Each repository outcome becomes a Resource in ViewState, and each result
 * is reported to analytics. The view model also acts as the request status holder and idempotency
 * token provider for the bank check interactor, which reads and writes the list through getBanks
 * and setBanks. Bank check results come back through callbacks that report analytics and emit
 * BankSelected or BankChecked side effects.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import androidx.lifecycle.viewModelScope

import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.screens.banks.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData

import com.yandex.bank.core.mvp.SideEffect

import com.yandex.bank.feature.transfer.version2.api.NavigationHelper

import resource.Resource
import resource.dataOrNull

import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.outcome.Outcome as BanksResult
import deeplinks.DeeplinkResolver

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import bankstatus.BanksRequestStatusHolder as BanksView

import state.BanksAction
import state.BanksContent
import state.TransferBanksState as ViewState

import banksanalytics.BanksAnalyticsInteractor

internal class TransferBanksViewModel(
    private val repository: Transfer2Repository,
    bankCheckInteractorFactory: BankCheckInteractor.BankCheckInteractorFactory,
    val banksAnalyticsInteractor: BanksAnalyticsInteractor,
    mapper: ViewStateMapper,
    val arguments: TransferBanksFragment.Arguments,
    private val navigationHelper: NavigationHelper,
    val deeplinkResolver: DeeplinkResolver
) : BaseViewModel<BanksAction, ViewState>(
    { ViewState(backVisible = arguments.backVisible, banks = Resource.Loading()) },
    mapper
),
    BanksView {

    // Holds the load in progress, so a repeated loadBanks call cancels it before starting a new
    // one.
    private var loadJob: Job? = null
    // The error callback reports the text in message first and falls back to error.message. It
    // always reports receiverId as false and emits BankChecked with a null requestId.
    val bankCheckInteractor: BankCheckInteractor = bankCheckInteractorFactory.create(
        senderName = arguments.agreementId,
        amount = arguments.money,
        sbpComment = arguments.comment,
        banksRequestStatusHolder = this,
        idempotencyTokenProvider = this,
        scope = viewModelScope,
        onBankSelected = ::onSuccessBankCheck,
        onBankCheckError = { bankEntity, error, message ->
            banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
                result = AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.ERROR,
                error = message ?: error?.message,
                receiverId = false
            )
            emitSideEffect(Event.BankChecked(bankEntity, message, null))
        }
    )

    // Initializers run in declaration order, so bankCheckInteractor already exists when the first
    // load starts.
    init {
        loadBanks()
    }

    // OK is reported even for a null entity, with receiverId false. Only a non-null entity leads
    // to a BankSelected event.
    private fun onSuccessBankCheck(entity: TransferSelectedBankEntity?) {
        banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankSelectLoaded(
            result = AppAnalyticsReporter.TransferPhoneOtherBankSelectLoadedResult.OK,
            error = null,
            receiverId = entity != null
        )
        entity?.let {
            emitSideEffect(Event.BankSelected(it))
        }
    }

    fun loadBanks() {
        loadJob?.cancel()
        // Emitted before the coroutine starts, so the Loading event precedes any state change from
        // the new load.
        emitSideEffect(Event.Loading)
        loadJob = viewModelScope.launch {
            banksAnalyticsInteractor.analyticsReporter.eventReporter.reportEvent(
                "transfer.phone.other_bank.initiated",
                null
            )
            // Resets to Loading on every call, so a retry after an error or a success shows
            // loading again.
            updateState { copy(banks = Resource.Loading()) }
            // Results are handled in two layers: Kotlin Result failures are handled in onFailure,
            // and the Outcome variants are handled in onSuccess. TwoFactorRequired changes
            // nothing, so the state stays Loading.
            repository.getAllBanks(arguments.receiverPhone).onSuccess { result ->
                when (result) {
                    is BanksResult.Failure -> {
                        banksAnalyticsInteractor.reportError(result.error?.title)
                        updateState {
                            // A null error still gives a FailDataException, with every field null.
                            copy(
                                banks = Resource.Error(result.error.let { FailDataException(it?.title, it?.description, it?.supportUrl, it?.traceId) })
                            )
                        }
                    }
                    is BanksResult.Success -> {
                        banksAnalyticsInteractor.analyticsReporter.reportTransferPhoneOtherBankLoaded(
                            result = AppAnalyticsReporter.TransferPhoneOtherBankLoadedResult.OK,
                            error = null
                        )
                        // Each BankEntity is wrapped as BankWithAction. The other BanksContent
                        // fields take their defaults, so no earlier filter text is carried over.
                        updateState {
                            val mappedBanks = result.value.map {
                                TransferListItemData.BankWithAction(it)
                            }
                            copy(
                                banks = Resource.Success(
                                    data = BanksContent(mappedBanks),
                                    isExpired = false
                                )
                            )
                        }
                    }
                    is BanksResult.TwoFactorRequired -> Unit
                }
            }.onFailure { e ->
                banksAnalyticsInteractor.reportError(e.message)
                // The thrown exception itself becomes the error of the Resource.
                updateState {
                    copy(
                        banks = Resource.Error(e)
                    )
                }
            }
        }
    }

    override fun getBanks(): Resource<List<TransferListItemData.BankWithAction>> {
        // Maps the current Resource to its bank list, so callers see the same Resource kind as the
        // state holds.
        return getState().banks.map {
            it.banks
        }
    }

    override fun setBanks(banks: Resource<List<TransferListItemData.BankWithAction>>) {
        // The current Resource is mapped, so its kind comes from the current state. Only the data
        // of the argument is used, and an empty list stands in when there is none.
        updateState {
            copy(
                banks = this.banks.map {
                    it.copy(banks = banks.dataOrNull.orEmpty())
                }
            )
        }
    }

    /** The list keeps the banks whose title holds [filterText]. */
    fun onFilterInput(filterText: String) = updateState { copy(banks = banks.map(OnFilterInputLambda(filterText))) }

    // One-off side effects that the screen consumes, apart from the persistent ViewState.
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

    // Builds a view model from the per-screen arguments; the other constructor dependencies are
    // supplied by the implementation.
    interface Factory {
        fun create(
            arguments: TransferBanksFragment.Arguments
        ): TransferBanksViewModel
    }
}
