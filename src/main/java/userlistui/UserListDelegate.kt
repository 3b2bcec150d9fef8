package userlistui

import com.yandex.messaging.internal.entities.BusinessItem

/** Where a user list's adapter hands its rows' taps and checks. */
interface UserListDelegate {
    fun onItemClick(item: BusinessItem)

    fun setChecked(item: BusinessItem, checked: Boolean)

    fun onInviteClick()
}
