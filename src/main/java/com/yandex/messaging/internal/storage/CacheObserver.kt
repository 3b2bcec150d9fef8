/*
 * Relays change events from the messenger cache to registered listeners, with one listener list
 * per kind of change. Each MessengerCacheListener callback first asserts that it runs on
 * logicLooper. Most callbacks then notify one ListenerList. The restrictions, privacy, chat-view
 * and user-status callbacks instead resolve a Lazy collaborator and update it or its listeners
 * directly. The add and remove methods make the same looper assertion, so registering and
 * notifying both happen on that looper's thread.
 */
package com.yandex.messaging.internal.storage

import android.os.Handler
import android.os.Looper
import cache.MessengerCacheListener
import com.yandex.messaging.internal.authorized.ChatScopeHolder
import com.yandex.messaging.internal.authorized.UserComponentHolder
import logging.ErrorLogger
import observers.ListenerList
import privacy.PrivacyChangeObserver
import restrictions.RestrictionsChangesResolver
import restrictions.RestrictionsSnapshot
import status.ChatStatusState
import tasks.UserRestrictionTask
import timeline.OwnerSeenMarkerChange
import timeline.TimelineChange
import dagger.Lazy

/**
 * logicLooper is the looper that every public method checks the caller against; the three Lazy
 * dependencies are resolved with get() only inside the callbacks that use them.
 */
class CacheObserver(
    @JvmField val logicLooper: Looper,
    @JvmField val userComponentHolder: Lazy<UserComponentHolder>,
    @JvmField val restrictionsChangesResolver: Lazy<RestrictionsChangesResolver>,
    @JvmField val privacyChangeObserver: Lazy<PrivacyChangeObserver>
) : MessengerCacheListener {

    /**
     * chatListeners receives the most events: inserts, message and timeline changes, seen markers,
     * view, metadata, translation, admin and member changes all go through this list.
     */
    @JvmField val chatListeners = ListenerList<ChatListener>()
    @JvmField val personalInfoListeners = ListenerList<PersonalInfoListener>()
    @JvmField val unseenCountListeners = ListenerList<UnseenCountListener>()
    @JvmField val userDataListeners = ListenerList<UserDataListener>()
    @JvmField val chatListListeners = ListenerList<ChatListListener>()
    @JvmField val threadListListeners = ListenerList<ThreadListListener>()
    @JvmField val usersListListeners = ListenerList<UsersListListener>()
    @JvmField val organizationsListeners = ListenerList<ChatOrganizationsListener>()
    @JvmField val spamMarkerListeners = ListenerList<SpamMarkerListener>()

    init {
        Handler(Looper.getMainLooper())
    }

    /**
     * onChatViewChanged and onChatMetadataChanged identify the chat by a String id, while most
     * other methods take the internal Long id; onChatAdminsChanged and onChatMembersChanged carry
     * no id, so a listener learns only that some chat changed.
     */
    interface ChatListener {
        fun onChatsInserted(chatInternalIds: HashSet<Long>?)

        fun onMessagesChanged(chatId: Long, timestamps: Collection<Long>)

        fun onMessageTimelineChanged(chatId: Long, chatMessages: TimelineChange?)

        fun onOwnerSeenMarkerChanged(chatId: Long, seenMarker: OwnerSeenMarkerChange)

        fun onChatViewChanged(id: String)

        fun onChatMetadataChanged(chatId: String)

        fun onChatTranslationChanged(chatId: Long, languageFrom: String?)

        fun onChatAdminsChanged()

        fun onChatMembersChanged()
    }

    interface ChatListListener {
        fun onChatListChanged()
    }

    interface ChatOrganizationsListener {
        fun onChatOrganizationsChanged()
    }

    interface PersonalInfoListener {
        fun onPersonalInfoChanged()
    }

    interface SpamMarkerListener {
        fun onSpamMarkerChanged(chatId: String)
    }

    interface ThreadListListener {
        fun onThreadListChanged()
    }

    interface UnseenCountListener {
        fun onUnseenCountChanged()
    }

    interface UserDataListener {
        fun onUserDataChanged(userId: String)
    }

    interface UsersListListener {
        fun onUsersListChanged()
    }

    fun removeUserDataListener(userDataListener: UserDataListener) {
        // Each public method opens with this check that the current thread's looper is
        // logicLooper.
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        userDataListeners.removeListener(userDataListener)
    }

    override fun onChatMetadataChanged(chatId: String) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onChatMetadataChanged(chatId) }
    }

    override fun onChatListChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListListeners.notifyListeners { it.onChatListChanged() }
    }

    override fun onSpamMarkerChanged(chatId: String) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        spamMarkerListeners.notifyListeners { it.onSpamMarkerChanged(chatId) }
    }

    override fun onThreadListChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        threadListListeners.notifyListeners { it.onThreadListChanged() }
    }

    override fun onChatTranslationChanged(chatInternalId: Long, lang: String?) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onChatTranslationChanged(chatInternalId, lang) }
    }

    override fun onChatsInserted(chatInternalIds: HashSet<Long>?) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onChatsInserted(chatInternalIds) }
    }

    override fun onPersonalInfoChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        personalInfoListeners.notifyListeners { it.onPersonalInfoChanged() }
    }

    /**
     * Restriction listeners live on RestrictionsChangesResolver rather than in a list here, and
     * they receive their data asynchronously through a posted runnable instead of a direct call.
     */
    override fun onRestrictionsChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        val listeners = restrictionsChangesResolver.get().listeners
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next() as RestrictionsChangesResolver.Listener
            // The resolver's own logic looper must also be the current looper, because the cache
            // is read synchronously on the next two lines.
            ErrorLogger.assertOnLooper(listener.resolver.logicHandler.looper, Looper.myLooper())
            val storage = listener.resolver.messengerCacheStorage
            // The snapshot is built from every restrictions row before posting, so the listener
            // sees the cache as it was at notification time, not when the runnable later runs; a
            // fresh snapshot is built for each listener.
            val snapshot = RestrictionsSnapshot(storage.cache.restrictions().selectAll())
            listener.resolver.handler.post { listener.onRestrictions(snapshot) }
        }
    }

    override fun onUserRestrictionsChanged(userId: String) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        // Only the single entry keyed by this user id is consulted; if no entry is registered, the
        // event is dropped.
        val entry = restrictionsChangesResolver.get().userEntries[userId]
        if (entry != null) {
            ErrorLogger.assertOnLooper(entry.resolver.logicHandler.looper, Looper.myLooper())
            // The restricted flag is read now on the logic thread and handed to
            // UserRestrictionTask, which runs later on the resolver's handler.
            val restricted = entry.resolver.messengerCacheStorage.isUserRestricted(userId)
            if (userId == entry.userId) {
                entry.resolver.handler.post(UserRestrictionTask(entry, userId, restricted))
            }
        }
    }

    /**
     * chatIds is not forwarded; organization listeners get a bare notification.
     */
    override fun onChatOrganizationsChanged(chatIds: Set<Long>) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        organizationsListeners.notifyListeners { it.onChatOrganizationsChanged() }
    }

    override fun onChatViewChanged(id: String) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        val component = userComponentHolder.get().userComponent()
        if (component != null) {
            // Both the user component and its chat scope holder may be absent, and in that case
            // the scope refresh is skipped.
            val holder = component.chatScopeHolder()
            if (holder != null) {
                // Drop the cached info and refresh every scope that shows this chat.
                holder.chatInfos.remove(id)
                // The subscription iterator is reset before the hasNext/next loop, so the walk
                // starts from the first subscription.
                holder.callbackListener.rewind()
                while (holder.callbackListener.hasNext()) {
                    val scope = holder.callbackListener.next() as ChatScopeHolder.ChatRequestSubscription
                    val entity = scope.record
                    // A subscription is refreshed when its record's chatId equals id or when its
                    // parentId equals id; for example, with id "a", subscriptions whose record
                    // chatId is "a" and those whose parentId is "a" both get onChatUpdated, while
                    // ones with a null record are skipped.
                    if (entity != null && (id == entity.chatId || id == scope.parentId)) {
                        val info = scope.chatInfo(entity)
                        scope.callback.onChatUpdated(info)
                    }
                }
            }
        }
        // Chat listeners are notified whether or not any scopes were refreshed above.
        chatListeners.notifyListeners { it.onChatViewChanged(id) }
    }

    override fun onOwnerSeenMarkerChanged(chatInternalId: Long, seenMarker: OwnerSeenMarkerChange) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onOwnerSeenMarkerChanged(chatInternalId, seenMarker) }
    }

    override fun onUsersListChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        usersListListeners.notifyListeners { it.onUsersListChanged() }
    }

    override fun onUserDataChanged(guid: String) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        userDataListeners.notifyListeners { it.onUserDataChanged(guid) }
    }

    /**
     * Unlike restrictions, privacy listeners are called synchronously on the current thread, after
     * one looper check against the observer's logic handler.
     */
    override fun onPrivacyChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        val observer = privacyChangeObserver.get()
        ErrorLogger.assertOnLooper(observer.logicHandler.looper, Looper.myLooper())
        val listeners = observer.listeners
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as PrivacyChangeObserver.Listener).onPrivacyChanged()
        }
    }

    override fun onMessagesChanged(chatInternalId: Long, timestamps: Collection<Long>) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners {
            it.onMessagesChanged(
                chatInternalId,
                timestamps
            )
        }
    }

    override fun onMessageTimelineChanged(chatInternalId: Long, chatMessages: TimelineChange?) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onMessageTimelineChanged(chatInternalId, chatMessages) }
    }

    /**
     * The chat id is dropped; listeners are told only that admins changed somewhere.
     */
    override fun onChatAdminsChanged(chatInternalId: Long) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onChatAdminsChanged() }
    }

    /**
     * No listener list is involved: a new ChatStatusState built from the stored user ids is
     * assigned to the holder's state, and observers of that state pick it up; nothing happens if
     * the component or status holder is absent.
     */
    override fun onUserStatusesChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        val component = userComponentHolder.get().userComponent()
        if (component != null) {
            val statusHolder = component.chatStatusHolder()
            if (statusHolder != null) {
                val userIds = statusHolder.storage.selectUserIds()
                statusHolder.state.value = ChatStatusState(userIds)
            }
        }
    }

    /**
     * As with admins, the chat id is not passed on to listeners.
     */
    override fun onChatMembersChanged(chatInternalId: Long) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.notifyListeners { it.onChatMembersChanged() }
    }

    override fun onUnseenCountChanged() {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        unseenCountListeners.notifyListeners { it.onUnseenCountChanged() }
    }

    /**
     * Listeners added here receive every ChatListener event relayed above until removeChatListener
     * is called with the same instance.
     */
    fun addChatListener(chatListener: ChatListener) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.addListener(chatListener)
    }

    /**
     * Unlike the other add methods, this one accepts a nullable listener and passes it straight to
     * the list.
     */
    fun addPersonalInfoListener(personalInfoListener: PersonalInfoListener?) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        personalInfoListeners.addListener(personalInfoListener)
    }

    fun addUserDataListener(userDataListener: UserDataListener) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        userDataListeners.addListener(userDataListener)
    }

    fun removeChatListener(chatListener: ChatListener) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        chatListeners.removeListener(chatListener)
    }

    fun removePersonalInfoListener(changeListener: PersonalInfoListener) {
        ErrorLogger.assertSame(null, logicLooper, Looper.myLooper())
        personalInfoListeners.removeListener(changeListener)
    }
}
