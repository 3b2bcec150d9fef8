package com.yandex.bank.feature.transfer.version2.internal.screens.banks.presentation

import com.yandex.bank.core.transfer.utils.adapter.LoadingViewItem
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import resource.Resource
import ru.yandex.mobile.gasstations.R
import state.BanksAction
import state.TransferBanksState

/** The banks whose title holds the typed filter, or why they failed to load. */
internal class ViewStateMapper : StateMapper<TransferBanksState, BanksAction> {
    override fun mapToViewState(state: TransferBanksState): BanksAction = when (val banks = state.banks) {
        is Resource.Success -> BanksAction.Content(
            banks.data.banks.filter(BankFilterPredicate(banks.data.filterText.orEmpty())).map(BankToListItem),
            banks.data.filterText.orEmpty(),
            animated = true
        )
        is Resource.Loading -> BanksAction.Placeholder(listOf(LoadingViewItem))
        is Resource.Error -> BanksAction.Error(banks.throwable.toErrorState())
    }
}

/** The error of a load; it offers support when the server names a link to it. */
internal fun Throwable.toErrorState() =
    ErrorView.State(this, (this as? FailDataException)?.deeplink()?.let { Text.Resource(R.string.bank_sdk_error_support) })
