/*
 * Turns the banks screen's state into what it shows: loading gives placeholder rows, an error an
 * empty list, and loaded banks are kept when their title holds the typed text, then mapped to
 * rows. The extensions below give the screen its first state, the transfer type its checks use,
 * and a shorter name for the bank check.
 */
package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import com.yandex.bank.core.transfer.utils.adapter.LoadingViewItem
import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.api.TransferBankScreenArguments
import com.yandex.bank.feature.transfer.internal.domain.BankCheckInteractor
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.toListItem
import com.yandex.bank.core.mvp.StateMapper
import resource.Resource

/** The banks whose title holds the filter typed, each as its row; a row shimmers while the list loads. */
internal class BanksStateMapper : StateMapper<BanksState, BanksViewState> {
    /**
     * The filter is trimmed and ignores case, so "  north " keeps a bank titled "North Bank"; an
     * empty filter keeps every bank, and only then are changes animated.
     */
    override fun mapToViewState(state: BanksState): BanksViewState = when (val banks = state.banks) {
        is Resource.Loading -> BanksViewState.Loading(List(LOADING_ROWS) { LoadingViewItem })
        is Resource.Error -> BanksViewState.Error(emptyList())
        is Resource.Success -> BanksViewState.Content(
            banks.data.filter { it.bank.title.contains(state.filterText.trim(), ignoreCase = true) }.map { it.toListItem() },
            state.filterText,
            animateChanges = state.filterText.isEmpty()
        )
    }

    private companion object {
        /**
         * Number of placeholder rows while the list loads.
         */
        const val LOADING_ROWS = 5
    }
}

// The list starts loading; its banks are checked for the transfer's kind.
internal val TransferBankScreenArguments.initialBanks: Resource<List<ListContentData.Bank>> get() = Resource.Loading()
internal val TransferBankScreenArguments.checkContext: TransferType get() = transferType

/**
 * Forwards to checkBank with the same bank and type.
 */
internal fun BankCheckInteractor.check(bank: BankEntity, type: TransferType) = checkBank(bank, type)
