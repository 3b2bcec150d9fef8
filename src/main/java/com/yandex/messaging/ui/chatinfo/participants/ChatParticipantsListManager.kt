/*
 * Loads chat participants page by page into a shared ParticipantsCache and keeps that cache
 * current from per-role chat observations. RequestSubscription fetches one page after the last
 * cached user id, drops ids already cached and, depending on roles and usersOnly, non-user items,
 * then reports the cache contents. It marks the list loaded once a page brings fewer than
 * PAGE_SIZE users or usersOnly is set. UpdatesSubscription applies additions and removals to the
 * same cache, either in place, by resolving an item in a coroutine, or by clearing the cache and
 * reloading from the first page. The loaded flag, set by fetches and reset by restarts, makes
 * requestNext throw once the last page has arrived.
 */
package com.yandex.messaging.ui.chatinfo.participants

import disposable.Disposable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.ChatParticipantsUseCase
import com.yandex.messaging.domain.chat.ChatRole
import com.yandex.messaging.domain.search.ResolveBusinessItemUseCase
import com.yandex.messaging.extension.withThrottle
import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.ChatParticipantsReducedParams
import com.yandex.messaging.ui.chatinfo.participants.ParticipantsSearchSource.ParticipantsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import coroutines.DispatcherProvider
import observable.ParticipantsObservable
import participantlist.ParticipantsCache

internal class ChatParticipantsListManager(
    private val restartOnRemove: Boolean,
    private val usersOnly: Boolean,
    private val participantsObservable: ParticipantsObservable,
    private val getChatParticipantsUseCase: ChatParticipantsUseCase,
    private val chatRequest: ChatRequest,
    private val resolveBusinessItemUseCase: ResolveBusinessItemUseCase,
    private val participantsCache: ParticipantsCache,
    dispatchers: DispatcherProvider
) : ParticipantsSearchSource {

    companion object {
        /**
         * Used both as the page limit sent with each request and as the threshold for deciding
         * whether more pages may follow.
         */
        private const val PAGE_SIZE = 100
    }

    /**
     * Set once a page signals the end of the list and reset by UpdatesSubscription.restart;
     * requestNext throws while it is true.
     */
    private var loaded = false

    /**
     * Page fetches and item resolutions launch here; each job is cancelled through the
     * subscription that started it.
     */
    private val scope = CoroutineScope(dispatchers.mainDispatcher)

    // Inserts the item keeping departments first, then groups, then users, each sorted by id.
    private fun addItem(item: BusinessItem) {
        val comparator = compareBy<BusinessItem>(
            {
                when (it) {
                    is BusinessItem.Department -> 1
                    is BusinessItem.Group -> 2
                    is BusinessItem.User -> 3
                }
            },
            { it.id }
        )
        val items = participantsCache.allItems
        // binarySearch returns -(insertion point) - 1 for an absent element, so -3 becomes
        // position 2; an equal element's own index is used as is. The position is meaningful only
        // if allItems is already ordered by this comparator.
        val index = items.binarySearch(item, comparator).let { if (it < 0) -(it + 1) else it }
        participantsCache.allItems.add(index, item)
        // Every change to allItems in this class is followed by refresh before getItems is read.
        participantsCache.refresh()
    }

    /**
     * Each call starts a fetch at once; closing the returned Disposable cancels it.
     */
    override fun requestNext(listener: ParticipantsListener): Disposable {
        if (loaded) {
            throw IllegalStateException("Request next on already loaded participant list")
        }
        return RequestSubscription(listener)
    }

    override fun subscribeUpdates(listener: ParticipantsListener): Disposable {
        return UpdatesSubscription(listener)
    }

    class Factory(
        private val participantsObservable: ParticipantsObservable,
        private val getChatParticipantsUseCase: ChatParticipantsUseCase,
        private val chatRequest: ChatRequest,
        private val resolveBusinessItemUseCase: ResolveBusinessItemUseCase,
        private val participantsCache: ParticipantsCache,
        private val dispatchers: DispatcherProvider
    ) {
        /**
         * All managers from one Factory share the same ParticipantsCache, so only the two flags
         * differ between them.
         */
        fun create(restartOnRemove: Boolean, usersOnly: Boolean) = ChatParticipantsListManager(
            restartOnRemove = restartOnRemove,
            usersOnly = usersOnly,
            participantsObservable = participantsObservable,
            getChatParticipantsUseCase = getChatParticipantsUseCase,
            chatRequest = chatRequest,
            resolveBusinessItemUseCase = resolveBusinessItemUseCase,
            participantsCache = participantsCache,
            dispatchers = dispatchers
        )
    }

    inner class RequestSubscription(private val listener: ParticipantsListener) : Disposable {
        private var job: Job? = null

        init {
            // The page asked for follows what is loaded now: a participant added before the request starts is no page's end.
            val after = firstUserId
            job = scope.launch {
                // Only the first page request is delayed
                val delay = if (after == null) 200L else 0L

                val items = withThrottle(delay) {
                    getChatParticipantsUseCase(
                        chatRequest,
                        ChatParticipantsReducedParams(
                            listener.roles.map { it.value }.toTypedArray(),
                            after,
                            PAGE_SIZE,
                            restartOnRemove,
                            usersOnly
                        )
                    )
                }
                if (items.isNotEmpty()) {
                    val isAdmin = listener.roles.contains(ChatRole.Admin)
                    // This skips ids already cached. When the listener's roles include Admin, only
                    // users are kept. With usersOnly, only users are kept.
                    val availableItems = items
                        .filter { !participantsCache.contains(it.id) }
                        .filter { (it is BusinessItem.User || !isAdmin) }
                        .filter { !usersOnly || it is BusinessItem.User }
                    participantsCache.allItems.addAll(availableItems)
                    participantsCache.refresh()
                    listener.onParticipantsChanged(participantsCache.getItems().toList())
                    // Users are counted in the raw page, before filtering, so cached duplicates
                    // cannot end loading early: 100 users with 30 already cached still means more
                    // pages; 99 users ends the list.
                    val sdkParticipantsCount = items.filterIsInstance<BusinessItem.User>().size
                    if (sdkParticipantsCount < PAGE_SIZE || usersOnly) {
                        listener.onLoadFinished()
                        loaded = true
                    }
                } else {
                    // An empty page still reports the current cache, so the listener gets a final
                    // list together with onLoadFinished.
                    listener.onParticipantsChanged(participantsCache.getItems().toList())
                    listener.onLoadFinished()
                    loaded = true
                }
            }
        }

        /**
         * Takes the id of the last User in getItems() order and serves as the page cursor; null
         * when no cached user has an id.
         */
        private val firstUserId: String?
            get() = participantsCache.getItems().filterIsInstance<BusinessItem.User>()
                .mapNotNull { it.id }
                .lastOrNull()

        /**
         * A cancelled fetch neither notifies the listener nor sets loaded.
         */
        override fun close() {
            job?.cancel()
            job = null
        }
    }

    inner class UpdatesSubscription(private val listener: ParticipantsListener) : Disposable,
        ParticipantsObservable.ParticipantsObserver {
        /**
         * Holds the per-role chat subscriptions and any RequestSubscription started by restart, so
         * close stops both.
         */
        private val subscriptions = ArrayList<Disposable>()
        /**
         * Keyed by id, so a repeated add of the same id cancels the earlier resolution before
         * starting a new one.
         */
        private val resolveItemJobs = HashMap<String, Job>()

        init {
            // One RoleObserver is subscribed per listener role.
            listener.roles
                .map { role ->
                    participantsObservable.chatObservable.subscribe(
                        chatRequest,
                        participantsObservable.RoleObserver(this, role)
                    )
                }
                .forEach { subscriptions.add(it) }
        }

        override fun onParticipantRemoved(id: String) {
            // userId is null for any id that BusinessItem.isUserId rejects.
            val userId = id.takeIf { BusinessItem.isUserId(it) }
            // With restartOnRemove, removing an id that is no user's reloads the whole list.
            // Otherwise only the first item with a matching id is removed.
            if (restartOnRemove && userId == null) {
                restart()
            } else {
                val iterator = participantsCache.allItems.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == id) {
                        iterator.remove()
                        break
                    }
                }
                participantsCache.refresh()
                listener.onParticipantsChanged(participantsCache.getItems().toList())
            }
        }

        override fun onParticipantAdded(id: String) {
            // Ids already cached are ignored, which also covers repeated add events.
            if (participantsCache.contains(id)) {
                return
            }
            val userId = id.takeIf { BusinessItem.isUserId(it) }
            // With usersOnly set, even user ids skip this branch and take the restart or resolve
            // path.
            if (userId != null && !usersOnly) {
                addItem(BusinessItem.User(userId))
                listener.onParticipantsChanged(participantsCache.getItems().toList())
            } else if (restartOnRemove) {
                restart()
            } else {
                resolveItemJobs[id]?.cancel()
                resolveItemJobs[id] = scope.launch {
                    // A null resolution adds nothing and sends no update.
                    resolveBusinessItemUseCase.execute(id)?.let { item ->
                        addItem(item)
                        listener.onParticipantsChanged(participantsCache.getItems().toList())
                    }
                }
            }
        }

        /**
         * The cleared cache makes the next cursor null, so the reload begins at the first page
         * with the 200 ms delay value; its subscription is tracked so close cancels it.
         */
        private fun restart() {
            loaded = false
            participantsCache.allItems.clear()
            participantsCache.refresh()
            subscriptions.add(RequestSubscription(listener))
        }

        /**
         * Closes chat subscriptions and pending fetches first, then cancels outstanding
         * resolutions so none adds items afterwards.
         */
        override fun close() {
            subscriptions.forEach { it.close() }
            subscriptions.clear()
            resolveItemJobs.values.forEach { it.cancel() }
            resolveItemJobs.clear()
        }
    }
}
