package com.yandex.bank.feature.transfer.internal.screens.banks.presentation

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.internal.screens.phone.adapter.ListContentData
import resource.Resource

/** The list of all banks: as loaded (each with the state of its check) and the filter typed over it. */
internal data class BanksState(
    val banks: Resource<List<ListContentData.Bank>>,
    val filterText: String = "",
)

/** What the bank list shows: the filtered banks, the list loading, or its failure. */
internal sealed class BanksViewState {
    abstract val items: List<Any>
    abstract val isEnabled: Boolean
    val title: Text get() = Text.Resource(ru.yandex.mobile.gasstations.R.string.bank_sdk_transfer_banks_title)

    data class Content(override val items: List<Any>, val filterText: String, val animateChanges: Boolean) : BanksViewState() {
        override val isEnabled get() = true
    }

    data class Loading(override val items: List<Any>) : BanksViewState() {
        override val isEnabled get() = false
    }

    data class Error(override val items: List<Any>) : BanksViewState() {
        override val isEnabled get() = true
    }
}
