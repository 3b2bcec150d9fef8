package userlistview

import com.yandex.messaging.internal.entities.BusinessItem

/** What a user list tells of its rows: a tap, a changed selection, a cleared selection. */
interface UserListListener {
    fun onItemClick(item: BusinessItem)

    fun onItemSelectionChanged(item: BusinessItem, selected: Boolean)

    fun onSelectionCleared()
}
