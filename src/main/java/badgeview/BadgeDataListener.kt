package badgeview

import com.yandex.plus.home.badge.api.BadgeDisplayMode

/** The host's listener of badge clicks and of the data shown in MANUAL mode. */
interface BadgeDataListener {
    fun onAmountSelected(mode: BadgeDisplayMode, action: String)
    fun showUserData(mode: BadgeDisplayMode, data: BadgeDisplayData.Text)
}
