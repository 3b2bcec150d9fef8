package state

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.adapter.TransferListItemData
import com.yandex.bank.widgets.common.ErrorView
import ru.yandex.mobile.gasstations.R

/** Version 2's list of all banks as loaded, with the filter typed over it. */
internal data class BanksContent(val banks: List<TransferListItemData.BankWithAction>, val filterText: String? = null)

/** The state of version 2's list of all banks; [backVisible]: the screen offers back. */
internal data class TransferBanksState(val backVisible: Boolean, val banks: resource.Resource<BanksContent>)

/** What version 2's list of all banks shows: the banks the filter keeps, why they failed to load, or loading rows. */
internal sealed class BanksAction(val isEnabled: Boolean) {
    val title: Text get() = Text.Resource(R.string.bank_sdk_transfer_banks_title)

    data class Content(val items: List<Any>, val filterText: String, val animated: Boolean) : BanksAction(true)

    data class Error(val error: ErrorView.State) : BanksAction(true)

    data class Placeholder(val items: List<Any>) : BanksAction(false)
}
