/*
 * Keeps a cache of participants and serves it to each subscribed listener, filtered by the roles
 * that listener asks for. Two paths end in notifyListeners: a search query writes its results into
 * the cache, and chatAdminsObservable supplies new admin guids, which are stored. notifyListeners
 * refilters every listener and then runs onUpdate. Until the first admin set arrives, no listener
 * receives items. Each new query cancels the previous search job before launching the next one.
 */
package com.yandex.messaging.ui.chatinfo.participants

import callbacks.CallbackQueue
import chatadmins.ChatAdminsObservable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.SearchChatParticipantsUseCase
import com.yandex.messaging.domain.chat.ChatRole
import com.yandex.messaging.internal.entities.BusinessItem
import disposable.Disposable
import disposable.EmptyDisposable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import participantlist.ParticipantsCache
import participantlist.ParticipantsSubscription
import scopes.CoroutineScopes

private typealias ParticipantsListener = ParticipantsSearchSource.ParticipantsListener

internal class ChatParticipantsSearchManager(
    val chatRequest: ChatRequest,
    private val chatAdminsObservable: ChatAdminsObservable,
    val searchChatParticipantsUseCase: SearchChatParticipantsUseCase,
    private val participantsCache: ParticipantsCache,
    scopes: CoroutineScopes,
) : ParticipantsSearchSource {

    var query: String? = null
    var searchJob: Job? = null

    val scope = scopes.createScope(true)
    val listeners = CallbackQueue<ParticipantsListener>()
    private var currentAdminGuids: Set<String>? = null

    var onUpdate: (() -> Unit)? = null

    override fun subscribe(listener: ParticipantsListener): Disposable {
        // The listener gets the current items before it joins the queue; this call does nothing
        // while the admin guids are still unknown.
        updateListenerItems(listener)

        listeners.add(listener)
        val disposable = chatAdminsObservable.observe(chatRequest) { guids ->
            scope.launch {
                // Storing the guids and refreshing run inside the manager scope, the same scope
                // that search jobs use.
                currentAdminGuids = guids
                notifyListeners()
            }
        }
        return ParticipantsSubscription(this, listener, disposable)
    }

    /**
     * The listener is not added to the queue, so it never receives items.
     */
    override fun subscribeWithoutUpdates(listener: ParticipantsListener): Disposable {
        return EmptyDisposable
    }

    fun setSearchQuery(query: String) {
        this.query = query
        searchJob?.cancel()
        searchJob = scope.launch { setSearchQuery(this@ChatParticipantsSearchManager, query) }
    }

    private fun updateListenerItems(listener: ParticipantsListener) {
        // This stays null until chatAdminsObservable first emits; until then, listeners keep
        // whatever items they already had.
        val adminGuids = currentAdminGuids ?: return

        val items = participantsCache.allItems
        val roles = listener.roles
        val adminsRequested = ChatRole.Admin in roles
        // Example: a listener asking for Admin alone keeps only users whose guid is in the admin
        // set. A listener asking for Member keeps every other item, including items that are not
        // users.
        val membersRequested = ChatRole.Member in roles || ChatRole.Subscriber in roles
        // Admin users follow the admin role; everything else follows the member/subscriber roles
        val itemsPredicate: (BusinessItem) -> Boolean = {
            if (it is BusinessItem.User && adminGuids.contains(it.guid)) {
                adminsRequested
            } else {
                membersRequested
            }
        }

        val filteredItems = ArrayList<BusinessItem>()
        items.forEach { item ->
            if (itemsPredicate(item)) {
                filteredItems.add(item)
            }
        }
        listener.setItems(filteredItems)
        listener.update()

        // This fires once for each listener refreshed, so notifyListeners with three listeners
        // invokes it three times.
        onUpdate?.invoke()
    }

    fun notifyListeners() {
        listeners.forEach(::updateListenerItems)
    }

    fun updateItems(items: List<BusinessItem>) {
        // Clearing before adding replaces the cache contents instead of appending to them, and
        // only then is the cache told that it changed.
        participantsCache.items.clear()
        participantsCache.items.addAll(items)
        participantsCache.notifyChanged()
    }
}

/** Runs the manager's search for [query] and shows its results to the listeners. */
internal suspend fun setSearchQuery(manager: ChatParticipantsSearchManager, query: String) {
    // Called from the job launched in setSearchQuery, so a newer query cancels this job while the
    // search is suspended.
    val items = manager.searchChatParticipantsUseCase.search(manager.chatRequest, query)
    manager.updateItems(items)
    manager.notifyListeners()
}
