package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.PlusResponse

/** The wallet's banner that the last payment failed (ScreenParams.showError). */
class ErrorBannerItem : ListItem {
    override val type: Int get() = 59
}

/** The wallet's plus row: pay with plus points (ScreenParams.showPlus). */
data class PlusItem(val plusResponse: PlusResponse, val isSelected: Boolean) : ListItem {
    override val type: Int get() = 48
}
