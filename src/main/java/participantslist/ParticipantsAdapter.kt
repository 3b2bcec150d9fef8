package participantslist

import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource
import disposable.Disposable

/** The chat's participants, loaded page by page as the list is scrolled to its end. */
class ParticipantsAdapter(source: ParticipantsSearchSource, cacheStorage: MessengerCacheStorage) :
    ParticipantsListAdapter(source, cacheStorage) {

    private var request: Disposable? = null
    private var loaded = false

    override fun subscribe(): Disposable {
        request = source.requestNext(this)
        return source.subscribeUpdates(this)
    }

    override fun onParticipantsChanged(participants: List<BusinessItem>) {
        request = null
        show(participants)
    }

    override fun onLoadFinished() {
        loaded = true
    }

    override fun onBindViewHolder(holder: Row, position: Int) {
        super.onBindViewHolder(holder, position)
        if (position == itemCount - 1 && !loaded && request == null) request = source.requestNext(this)
    }
}
