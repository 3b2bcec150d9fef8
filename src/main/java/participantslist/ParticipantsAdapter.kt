/*
 * Loads the participants a page at a time: subscribe asks for the first page and listens for
 * updates, each delivered list clears the pending request, and binding the last row asks for the
 * next page until onLoadFinished marks the end. The title row is made when the adapter attaches to
 * a list and detached when it leaves.
 */
package participantslist

import androidx.recyclerview.widget.RecyclerView
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource
import com.yandex.messaging.ui.chatinfo.participants.TitleRowController
import disposable.Disposable

/** The chat's participants, loaded page by page as the list is scrolled to its end. */
class ParticipantsAdapter(source: ParticipantsSearchSource, cacheStorage: MessengerCacheStorage) :
    ParticipantsListAdapter(source, cacheStorage) {

    /**
     * The page request in flight; while it is set, binding the last row asks for no other page.
     */
    private var request: Disposable? = null
    /**
     * Set when the source reports the end; nothing clears it.
     */
    private var loaded = false

    /** Makes the title button (adding members) of the list this adapter shows in. */
    internal var titleButton: ((RecyclerView) -> TitleRowController)? = null
    private var titleRow: TitleRowController? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        titleRow = titleButton?.invoke(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        titleRow?.detach()
        titleRow = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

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
        // With 20 rows, binding position 19 asks for the next page when no request is pending and
        // the end has not been reached; later binds wait for that request to finish.
        if (position == itemCount - 1 && !loaded && request == null) request = source.requestNext(this)
    }
}
