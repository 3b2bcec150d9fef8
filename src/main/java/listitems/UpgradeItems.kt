package listitems

import com.yandex.bank.sdk.screens.upgrade.presentation.main.UpgradeFieldState
import com.yandex.bank.widgets.common.WidgetView

/** A row of the account upgrade's form. */
internal sealed interface UpgradeListItem

internal data class UpgradeFieldItem(val entity: UpgradeFieldState) : UpgradeListItem {
    /** Rebinds only the row's error. */
    object Payload
}

internal data class StatusWidgetItem(val entity: WidgetView.State) : UpgradeListItem

/** A row's placeholder while the form loads. */
internal object UpgradeLoadingItem : UpgradeListItem
