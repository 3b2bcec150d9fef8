package businessitems

import com.yandex.messaging.internal.entities.BusinessItem

/** What the new chat screen tells of its rows: a tapped item, a changed selection, and its "create group". */
interface ChatSelectionCallbacks {
    fun onItemClicked(item: BusinessItem)

    fun onSelectionChanged(item: BusinessItem, selected: Boolean)

    fun onAddClicked()
}
