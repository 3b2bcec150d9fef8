package participantlist

import com.yandex.messaging.internal.entities.BusinessItem

/**
 * The participants loaded so far ([allItems]) and those shown ([items]): refresh() shows what is
 * loaded, notifyChanged() takes what is shown (a search's results) as the loaded ones.
 */
class ParticipantsCache {
    val allItems = ArrayList<BusinessItem>()
    val items = ArrayList<BusinessItem>()

    fun getItems(): List<BusinessItem> = items

    fun contains(id: String) = allItems.any { it.id == id }

    fun refresh() {
        items.clear()
        items.addAll(allItems)
    }

    fun notifyChanged() {
        allItems.clear()
        allItems.addAll(items)
    }
}
