package state

import com.yandex.bank.widgets.common.tabview.TabView
import model.RequisiteItem

/** What the requisites screen shows: the receiver-type tabs (none when only one type is offered) and the form's rows. */
internal data class TransferRequisiteViewState(val tabs: TabView.State?, val items: List<RequisiteItem>)

/** The bank the typed BIC names: not typed yet, being looked up, found (its title) or not, with the server's reason. */
internal sealed interface BankSearchState {
    object Empty : BankSearchState
    object Loading : BankSearchState
    data class Found(val title: String) : BankSearchState
    data class NotFound(val reason: String) : BankSearchState
}
