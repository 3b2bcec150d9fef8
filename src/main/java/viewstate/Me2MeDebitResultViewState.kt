package viewstate

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import images.ImageModel

/** What the me2me debit's result screen shows; a null part is hidden. */
internal data class Me2MeDebitResultViewState(
    val navigationViewState: ToolbarView.State,
    val imageState: ImageModel,
    val progressState: OperationProgressView.Model,
    val title: Text?,
    val amount: Text?,
    val description: Text?,
    val widgetInfoState: WidgetWithSwitchView.State?,
    val primaryButtonState: BankButtonView.Params?,
)
