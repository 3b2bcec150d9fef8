package tabbar

import com.yandex.bank.core.common.domain.entities.BottomBarIcon
import com.yandex.bank.core.common.domain.entities.BottomBarItemId
import com.yandex.bank.core.utils.text.Text

/**
 * One tab of the SDK's bottom bar; a tab with a deeplink opens it instead of switching.
 */
data class BottomBarItem(
    val id: BottomBarItemId,
    val title: Text,
    val icon: BottomBarIcon?,
    val deeplink: String?
)
