/*
 * Shows the search source's results. setItems only stores the found list, and update passes it to
 * show, which redraws. The base class's refresh subscribes through subscribe only while it holds
 * no subscription.
 */
package participantslist

import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource

/** The participants that the search found. */
class SearchResultsAdapter(source: ParticipantsSearchSource, cacheStorage: MessengerCacheStorage) :
    ParticipantsListAdapter(source, cacheStorage) {

    private var found: List<BusinessItem> = emptyList()

    override fun subscribe() = source.subscribe(this)

    /**
     * Nothing on screen changes here; the rows change only on the next update.
     */
    override fun setItems(items: List<BusinessItem>) {
        found = items
    }

    override fun update() = show(found)
}
