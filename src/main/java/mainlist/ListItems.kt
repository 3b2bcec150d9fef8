package mainlist

import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.widgets.common.CircleButtonsListView
import com.yandex.bank.widgets.common.StadiumButtonView

/** A page of the transfer form's receivers' pager. */
internal sealed interface ListItem

/** The receivers to choose from, one circle button each. */
internal data class CircleButtonsItem(val buttons: CircleButtonsListView.ListState) : ListItem

/** The receiver chosen, with the send button; or, in its place, the check's limit widget. */
internal data class StadiumButtonItem(val button: StadiumButtonView.State, val widgetState: UnconditionalWidget.State?) : ListItem
