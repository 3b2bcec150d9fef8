/*
 * Keeps one chat's cached timeline in step with server data and pushes each cache change to
 * in-process subscribers. Writes go through MessengerCacheStorage transactions, for single
 * messages, batches and history responses. The cache observer reports changes for every chat; this
 * class keeps only those for its own chat, or for the parent message of a thread, and fans them
 * out to the subscriptions held in a callback queue and to the notification publisher. Each
 * subscription adds itself to that queue when built and removes itself on close. Buffered
 * subscriptions hold back their first update until the gap detector finds no gap or loading
 * completes. Most entry points check that they run on the logic looper.
 */
package com.yandex.messaging.internal.authorized.chat

import android.os.Looper
import logging.ErrorLogger
import builder.MessageBuilder
import com.yandex.messaging.analytics.msgsent.MessageSentReporter
import com.yandex.messaging.analytics.msgsent.SendMessageTimeProfiler
import com.yandex.messaging.domain.personal.mentions.PersonalMentionsRepository
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.notifications.ChatNotificationPublisher
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.entities.MediaFileMessageData
import com.yandex.messaging.internal.entities.Message
import com.yandex.messaging.internal.entities.transport.ChatHistoryResponse
import com.yandex.messaging.internal.storage.CacheObserver
import com.yandex.messaging.internal.storage.CacheStorageTransaction
import com.yandex.messaging.internal.storage.ChatOperations
import com.yandex.messaging.internal.storage.MessagesRange
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.storage.chats.ChatEditHistoryTimestampsEntity
import core.Credentials
import core.LastMessageListener
import core.MessageItem
import dagger.Lazy
import disposable.Disposable
import disposables.Disposables
import errors.MessageErrors
import experiments.ExperimentConfig
import history.ClearChatHistoryController
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit
import loading.EditHistoryLoadingController
import loading.MessagesGapDetector
import loading.MessagesSubscription
import loading.MessagesSubscriptionManager
import loading.TimelineReader
import logging.Logger
import metrics.ChatTimelineLogger
import callbacks.CallbackQueue
import sync.ChatsSyncer
import sync.MessagesSyncer
import timeline.OwnerSeenMarkerChange
import chats.PersistentChat
import timeline.TimelineChange
import timeline.TimelineCursor
import updates.AuthorizedComponent

class ChatTimelineController(
    private val credentials: Credentials,
    private val persistentChat: PersistentChat,
    private val logicLooper: Looper,
    val cacheStorage: MessengerCacheStorage,
    private val timelineReader: TimelineReader,
    private val messageErrors: MessageErrors,
    private val messagesSyncer: MessagesSyncer,
    private val chatsSyncer: ChatsSyncer,
    private val editHistoryLoadingController: EditHistoryLoadingController,
    private val messagesSubscriptionManager: MessagesSubscriptionManager,
    private val pinnedMessageUpdater: PinnedMessageUpdater,
    experimentConfig: ExperimentConfig,
    private val clearChatHistoryController: ClearChatHistoryController,
    private val sendMessageTimeProfiler: SendMessageTimeProfiler,
    private val messeSentReporter: MessageSentReporter,
    notificationPublisherLazy: Lazy<ChatNotificationPublisher>,
    cacheObserver: CacheObserver,
    private val messagesPreloader: MessagesPreloader,
    private val messagesGapDetector: MessagesGapDetector,
    private val chatTimelineLogger: ChatTimelineLogger,
    private val personalMentionsRepository: PersonalMentionsRepository,
    chatTimelineLoadingController: ChatTimelineLoadingController,
    private val messageBuilder: MessageBuilder
) : CacheObserver.ChatListener {
    private val messageIdCounts = HashMap<String, Int>()
    /**
     * Holds every live TimelineSubscription: the base class adds itself here in its init and
     * removes itself in close, and notifySubscribers walks this queue.
     */
    private val subscriptions = CallbackQueue<TimelineSubscription>()
    /**
     * The Lazy is resolved at construction, so the publisher is created together with this
     * controller.
     */
    private val notificationPublisher: ChatNotificationPublisher = notificationPublisherLazy.get()

    init {
        // Construction must happen on the logic looper; the same check guards most methods below.
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())

        // Registering here routes cache changes into the on…Changed callbacks below, and every
        // response of the loading controller is written through storeHistoryResponse.
        cacheObserver.addChatListener(this)
        chatTimelineLoadingController.responseListener =
            ChatTimelineLoadingController.ResponseListener { response -> storeHistoryResponse(response) }
    }

    /**
     * The caller owns the transaction and must commit it. Like the batch and history paths this
     * passes true as the third argument; only storeMessage passes false.
     */
    fun storeMessageInTransaction(transaction: CacheStorageTransaction, message: Message) {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        transaction.insertMessage(persistentChat, message, true)
    }

    fun storeMessage(message: Message) {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        // Everything below runs in one transaction, so the message, the seen marker and the
        // syncer's writes commit together or not at all.
        cacheStorage.beginTransaction().use { transaction ->
            val id = transaction.insertMessage(persistentChat, message, false)
            // The owner seen marker moves up to this message when it was written by the current
            // user.
            if (message.authorId == credentials.userId) {
                transaction.updateOwnerSeenMarker(persistentChat.internalId, message.timestamp, message.sequenceNumber)
            }
            val profiler = sendMessageTimeProfiler
            // The row id from insertMessage keys the send-time measurements. A measurement found
            // here is reported once with source MIRROR and then removed, so storing the same
            // message again reports nothing.
            profiler.registry.measurements[id]?.run {
                messeSentReporter.report(this, persistentChat.analyticsChat(), persistentChat.chatKind, MessageSentReporter.Source.MIRROR)
                profiler.registry.measurements.remove(id)
            }
            // The syncer gets the open transaction, so whatever it writes is committed with the
            // message.
            messagesSyncer.onMessageStored(transaction, message)
            transaction.commit()
        }
    }

    /**
     * Null changes are passed on as they are; the buffered and lambda subscriptions turn null into
     * a Reset.
     */
    fun notifySubscribers(changes: ChatOperations?) {
        subscriptions.iterator().forEach { it.onChange(changes) }
    }

    /**
     * Returns the greatest updateTimestamp in the batch: update timestamps 5, 9 and 7 give 9. The
     * start value of -1 lies below any real timestamp.
     */
    fun storeMessages(messages: Array<Message>): Long {
        ErrorLogger.checkTrue(null, messages.isNotEmpty())
        var max = -1L
        cacheStorage.beginTransaction().use { transaction ->
            for (message in messages) {
                transaction.insertMessage(persistentChat, message, true)

                val ts = message.updateTimestamp
                if (max < ts) max = ts
            }
            transaction.commit()
        }
        return max
    }

    /**
     * Used by the buffered subscriptions for each loaded page. Messages that the builder maps to
     * null are dropped. A null message list skips the inserts but still updates the participant
     * count and role. Seen markers, loaded ranges, edit history and pinned state are left alone,
     * unlike in applyHistoryResponse.
     */
    fun storeHistoryMessages(response: ChatHistoryResponse) {
        // Reported as finished with true before anything is stored; onLoadComplete later reports
        // false.
        chatTimelineLogger.onLoadingFinished(true)
        val messages = response.messages?.mapNotNull { historyMessage ->
            messageBuilder.build(historyMessage.serverMessage)
        }

        cacheStorage.beginTransaction().use { transaction ->
            messages?.forEach { message ->
                transaction.insertMessage(persistentChat, message, true)
            }
            response.chatInfo?.participantsCount?.let {
                transaction.updateParticipantsCount(persistentChat.internalId, it)
            }
            response.myRole?.let {
                transaction.chatRoles.updateRole(persistentChat.chatId, persistentChat.internalId, it)
            }

            transaction.commit()
        }
    }

    /**
     * Answers from the loading controller land here. forwardOnly is false, so loaded ranges are
     * not extended.
     */
    fun storeHistoryResponse(response: ChatHistoryResponse) {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        cacheStorage.beginTransaction().use { transaction ->
            applyHistoryResponse(transaction, response, false)

            transaction.commit()
        }
    }

    override fun onOwnerSeenMarkerChanged(chatInternalId: Long, changeObject: OwnerSeenMarkerChange) {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        // The cache observer reports marker changes for all chats; only this chat's changes reach
        // the publisher.
        if (chatInternalId != persistentChat.internalId) {
            return
        }
        if (Logger.isEnabled()) Logger.d("ChatTimelineController: onOwnerSeenMarkerChanged(chatInternalId=$chatInternalId)")
        notificationPublisher.onSeenMarkerChanged(AuthorizedComponent(true, null))
    }

    /**
     * For a thread chat this watches the parent chat's message at parentTimestamp. With
     * parentInternalId 12 and parentTimestamp 1000, a change in chat 12 covering {1000, 1001}
     * sends a Reset to every subscriber, while one covering only {1001} does nothing.
     */
    override fun onMessagesChanged(chatInternalId: Long, changeObject: Collection<Long>) {
        if (chatInternalId == persistentChat.parentInternalId && changeObject.contains(persistentChat.parentTimestamp)) {
            val changes = ChatOperations()
            changes.add(ChatOperations.Reset())
            notifySubscribers(changes)
        }
    }

    override fun onMessageTimelineChanged(chatInternalId: Long, changes: TimelineChange?) {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())

        if (chatInternalId != persistentChat.internalId) {
            return
        }
        // Subscribers are told before the notification publisher. Null changes reach them as null.
        notifySubscribers(changes?.operations)
        notificationPublisher.onTimelineChanged(AuthorizedComponent(true, null))
    }

    /**
     * This callback and the ones down to onChatMembersChanged do nothing for the timeline.
     */
    override fun onChatViewChanged(chatId: String) {
    }

    fun onChatUpdated(chatInternalId: Long, chatId: String?) {
    }

    override fun onChatsInserted(chatInternalIds: HashSet<Long>?) {
    }

    override fun onChatMetadataChanged(chatId: String) {
    }

    fun onChatListChanged() {
    }

    fun onCacheCleared() {
    }

    override fun onChatTranslationChanged(chatId: Long, languageFrom: String?) {
    }

    override fun onChatAdminsChanged() {
    }

    override fun onChatMembersChanged() {
    }

    /**
     * Writes a full history response into the caller's transaction. The seen markers come first,
     * then messages, the thread parent and loaded ranges, then edit history, pinned state,
     * participants, role, approval and partner info. Returns what clearBefore returns, or null
     * when minMessageTimestamp is zero or below.
     */
    fun applyHistoryResponse(transaction: CacheStorageTransaction, response: ChatHistoryResponse, forwardOnly: Boolean): Unit? {
        val messages = messageBuilder.buildAll(response.messages)

        // Both seen markers are written on every response, even one without messages.
        transaction.updateOwnerSeenMarker(persistentChat.internalId, response.ownerSeenMarker, response.ownerLastSeenSequenceNumber)
        transaction.updateOtherSeenMarker(persistentChat.internalId, response.otherSeenMarker)
        if (messages != null) {
            for (message in messages) {
                // buildAll may yield null entries; those are skipped.
                if (message != null) {
                    transaction.insertMessage(persistentChat, message, true)
                }
            }
        }

        response.threadParentMessage
            ?.let { messageBuilder.build(it) }
            ?.let { transaction.insertThreadParentMessage(it) }

        // A null entry counts as 0. Timestamps 100, 250 and null give 250, and the loaded range is
        // extended to 250 only when forwardOnly is set. An empty list gives no maximum and changes
        // nothing.
        messages?.maxOfOrNull { message -> message?.timestamp ?: 0L }?.let { maxTimestamp ->
            if (forwardOnly) {
                transaction.timelineStore.loadedRanges.extendTo(persistentChat.internalId, maxTimestamp)
            }
        }

        // Remember the newest edit timestamp of the chat; a newer one is applied on commit
        val editHistoryController = editHistoryLoadingController
        val lastEditTimestamp = response.lastEditTimestamp
        // This is a separate database transaction from the cache one and commits on its own. The
        // chat id comes from the edit history controller's own chat scope.
        editHistoryController.database.beginTransaction().use { editTransaction ->
            val chatInternalId = editHistoryController.chatScope.persistentChat.internalId
            val savedTimestamp = editHistoryController.database.editHistoryTimestampsDao().getLastEditTimestamp(chatInternalId)
            // The first response for a chat stores lastEditTimestamp in both fields of the new row
            // and adds no commit listener.
            if (savedTimestamp == null) {
                editHistoryController.database.editHistoryTimestampsDao()
                    .insert(ChatEditHistoryTimestampsEntity(chatInternalId, lastEditTimestamp, lastEditTimestamp))
            } else if (lastEditTimestamp > savedTimestamp) {
                editTransaction.addCommitListener(editHistoryController)
                editHistoryController.database.editHistoryTimestampsDao().updateLastEditTimestamp(chatInternalId, lastEditTimestamp)
            }
            editTransaction.commit()
        }

        // The pinned message update is not part of the transaction.
        response.pinnedMessageInfo?.let {
            pinnedMessageUpdater.update(it.timestamp, it.lastActionTs)
        }

        response.chatInfo
            ?.participantsCount
            ?.let { transaction.updateParticipantsCount(persistentChat.internalId, it) }

        response.myRole?.let {
            transaction.chatRoles.updateRole(persistentChat.chatId, persistentChat.internalId, it)
            // The roles version is written only while the chats syncer is enabled; the role itself
            // is always stored.
            if (chatsSyncer.enabled) {
                transaction.updateRolesVersion(it.version)
            }
        }

        // approvedByMe is written on every response.
        transaction.setApprovedByMe(persistentChat.chatId, response.approvedByMe)

        // Partner info is saved only when ChatNamespaces marks the response's chat id as private.
        response.partnerInfo
            ?.takeIf { ChatNamespaces.isPrivateChat(response.chatId) }
            ?.let { transaction.users.save(it) }

        // A positive minimum timestamp makes clearChatHistoryController drop history before it
        // within this same transaction.
        return response.minMessageTimestamp
            .takeIf { it > 0L }
            ?.let { clearChatHistoryController.clearBefore(it, transaction) }
    }

    /**
     * The last message, if there is one, is sent at once. After that every change re-reads it
     * whatever the operations are, so the listener may get the same message many times.
     */
    fun subscribeForLastMessage(listener: MessageListener): Disposable {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        timelineReader.lastMessage()?.let { listener.onMessage(it) }
        return LambdaSubscription(null) {
            timelineReader.lastMessage()?.let { listener.onMessage(it) }
        }
    }

    /**
     * If the preloader's lookup lacks the message, a one-point range (start and end both at the
     * ref's timestamp, FromNewest) is loaded. The returned handle is closed with the subscription.
     */
    fun subscribeForOneMessage(listener: MessageListener, messageRef: ServerMessageRef): Disposable {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        val subscription: Disposable? =
            if (messagesPreloader.messageLookup.findMessage(messageRef) == null) {
                messagesPreloader.loadingController.load(
                    MessagesRange(
                        messageRef.timestamp,
                        messageRef.timestamp,
                        MessagesRange.LoadingType.FromNewest
                    )
                )
            } else null

        // When a load was started, nothing is sent now; the message arrives through onChange once
        // it is stored.
        if (subscription == null) {
            timelineReader.findMessage(messageRef)?.let(listener::onMessage)
        }
        return LambdaSubscription(subscription) {
            timelineReader.findMessage(messageRef)?.let(listener::onMessage)
        }
    }

    fun subscribeForTimeline(listener: TimelineListener): Disposable {
        ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
        // The first call carries empty operations, since the listener has no earlier state to
        // patch.
        listener.onTimelineChanged(timelineReader.readTimeline(), ChatOperations(), timelineReader.readPendingTimeline())
        return LambdaSubscription(null) { changes ->
            val timeline = timelineReader.readTimeline()
            // apply binds to the new ChatOperations, so a Reset is added only when changes is
            // null; non-null changes pass through as they are.
            val safeChanges = changes ?: ChatOperations()
                .apply { add(ChatOperations.Reset()) }
            listener.onTimelineChanged(timeline, safeChanges, timelineReader.readPendingTimeline())
        }
    }

    fun updateMediaFileId(chat: PersistentChat, timestamp: Long, mediaMessageData: MediaFileMessageData) {
        // A null fileId means no write. The passed chat's id is used, not this controller's chat.
        mediaMessageData.fileId?.let { fileId ->
            cacheStorage.beginTransaction().use { transaction ->
                transaction.updateFileId(chat.internalId, timestamp, fileId)
                transaction.commit()
            }
        }
    }

    fun getChatInfo(): ChatInfo {
        // Read from the cache on every call, so callers see the current stored state.
        return cacheStorage.chatInfo(persistentChat.internalId)
    }

    /**
     * Loads older history through the preloader. Updates stay held back until no history gap is
     * left or loading completes.
     */
    inner class HistoryTimelineSubscription(listener: TimelineListener) :
        BufferedSubscription(listener), HistoryLoader.Listener {
        var historySubscription: MessagesPreloader.Request?
        private var done = false
        /**
         * Once done is set, updates flow even if a gap remains.
         */
        override fun shouldNotify() = done || messagesGapDetector.findHistoryGap() == null

        override fun onResponse(response: ChatHistoryResponse) {
            storeHistoryMessages(response)
        }

        override fun onLoadComplete() {
            chatTimelineLogger.onLoadingFinished(false)
            // done is set before onChange(null) so the buffered check lets the Reset through;
            // onLoaded follows the timeline update.
            done = true
            onChange(null)
            listener.onLoaded()
        }

        override fun close() {
            super.close()
            historySubscription?.close()
            historySubscription = null
        }

        /**
         * The base init has already registered this subscription. A null request means nothing is
         * loading, and the listener gets the current timeline at once.
         */
        init {
            historySubscription = messagesPreloader.HistoryRequest(this).start() as MessagesPreloader.Request?
            if (historySubscription == null) {
                onChange(ChatOperations())
            } else {
                chatTimelineLogger.onLoadingStarted()
            }
        }
    }

    /**
     * Same flow as the history variant, but it waits for findLatestGap and starts a LatestRequest.
     */
    inner class LatestTimelineSubscription(listener: TimelineListener) :
        BufferedSubscription(listener), HistoryLoader.Listener {
        var latestSubscription: MessagesPreloader.Request?
        private var done = false
        override fun shouldNotify() = done || messagesGapDetector.findLatestGap() == null

        override fun onResponse(response: ChatHistoryResponse) {
            storeHistoryMessages(response)
        }

        override fun onLoadComplete() {
            chatTimelineLogger.onLoadingFinished(false)
            done = true
            onChange(null)
            listener.onLoaded()
        }

        override fun close() {
            super.close()
            latestSubscription?.close()
            latestSubscription = null
        }

        init {
            latestSubscription = messagesPreloader.LatestRequest(this).start() as MessagesPreloader.Request?
            if (latestSubscription == null) {
                onChange(ChatOperations())
            } else {
                chatTimelineLogger.onLoadingStarted()
            }
        }
    }

    /**
     * Same flow, but it waits for the gap around serverMessageRef and starts a MessageRefRequest
     * for it.
     */
    inner class MessageRefTimelineSubscription(
        listener: TimelineListener,
        private val serverMessageRef: ServerMessageRef
    ) : BufferedSubscription(listener), HistoryLoader.Listener {
        var subscription: MessagesPreloader.Request?
        private var done = false
        override fun shouldNotify() = done || messagesGapDetector.findGapAround(serverMessageRef) == null

        override fun onResponse(response: ChatHistoryResponse) {
            storeHistoryMessages(response)
        }

        override fun onLoadComplete() {
            chatTimelineLogger.onLoadingFinished(false)
            done = true
            onChange(null)
            listener.onLoaded()
        }

        override fun close() {
            super.close()
            subscription?.close()
            subscription = null
        }

        init {
            subscription = messagesPreloader.MessageRefRequest(serverMessageRef, this).start() as MessagesPreloader.Request?
            if (subscription == null) {
                onChange(ChatOperations())
            } else {
                chatTimelineLogger.onLoadingStarted()
            }
        }
    }

    /**
     * Delivers the whole view with empty operations the first time, then the real operations. An
     * insert at position 0 whose row is pending or not from the server is sent at once, so a local
     * message shows even while loading holds back server rows.
     */
    abstract inner class BufferedSubscription(val listener: TimelineListener) :
        TimelineSubscription() {
        private var sentInitial = false
        protected abstract fun shouldNotify(): Boolean

        override fun onChange(changes: ChatOperations?) {
            val view = timelineReader.readTimeline()
            // A null change becomes a Reset.
            val realOperations = changes ?: ChatOperations().apply { add(ChatOperations.Reset()) }
            val hasInserts = realOperations.timelineOperations.any { operation ->
                operation.accept(object : ChatOperations.Visitor {
                    override fun visitInsert(insert: ChatOperations.Insert) =
                        insert.position == 0 && view.moveToPosition(0) && (view.isPending() || !view.isServerMessage())
                })
            }
            // After the first delivery every change is sent, whatever shouldNotify says.
            if (hasInserts || sentInitial || shouldNotify()) {
                listener.onTimelineChanged(
                    view,
                    if (sentInitial) {
                        realOperations
                    } else {
                        ChatOperations()
                    },
                    timelineReader.readPendingTimeline()
                )
                sentInitial = true
            }
        }
    }

    /**
     * Each subscription gets an edit history subscription and a messages subscription, and both
     * are released in close.
     */
    abstract inner class TimelineSubscription : Disposable {
        var editHistorySubscription: EditHistoryLoadingController.Subscription?
        var messagesSubscription: Disposable?

        abstract fun onChange(changes: ChatOperations?)

        /**
         * Fields are cleared after closing, so a second close does not close the inner
         * subscriptions again.
         */
        override fun close() {
            ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
            messagesSubscription?.close()
            messagesSubscription = null
            editHistorySubscription?.close()
            editHistorySubscription = null
            subscriptions.remove(this)
        }

        init {
            val editHistory = editHistoryLoadingController
            ErrorLogger.checkEquals(null, editHistory.logicLooper, Looper.myLooper())
            editHistorySubscription = editHistory.Subscription()

            val manager = messagesSubscriptionManager
            ErrorLogger.checkEquals(null, manager.logicLooper, Looper.myLooper())
            // With no current chat, no server subscription is made. Otherwise the subscriber count
            // goes up, and the subscribe and heartbeat tasks are each scheduled at 25 seconds
            // unless one is already pending.
            messagesSubscription = if (manager.chatSource.currentChat() == null) {
                Disposables.EMPTY
            } else {
                manager.subscriberCount++
                if (manager.subscribeTask == null) {
                    manager.subscribeTask = manager.scheduler.schedule(25L, TimeUnit.SECONDS, manager.SubscribeRunnable())
                }
                if (manager.heartbeatTask == null) {
                    manager.heartbeatTask = manager.scheduler.schedule(25L, TimeUnit.SECONDS, manager.HeartbeatRunnable())
                }
                MessagesSubscription(manager)
            }

            ErrorLogger.checkEquals(null, logicLooper, Looper.myLooper())
            // The subscription joins the queue only after both inner subscriptions are set.
            subscriptions.add(this)
        }
    }

    /**
     * Hands every change to onResult. The inner subscription is closed after the base cleanup.
     */
    inner class LambdaSubscription(
        val innerSubscription: Disposable?,
        val onResult: (ChatOperations?) -> Unit
    ) : TimelineSubscription() {
        override fun close() {
            super.close()
            innerSubscription?.close()
        }

        override fun onChange(changes: ChatOperations?) {
            onResult.invoke(changes)
        }
    }

    interface MessageListener {
        fun onMessage(message: MessageItem)
    }

    /**
     * In every call here, the third argument is timelineReader.readPendingTimeline().
     */
    interface TimelineListener {
        // Called in order to provide data
        fun onTimelineChanged(
            timelineReader: TimelineCursor,
            changes: ChatOperations?,
            timelineChangeReason: TimelineCursor
        )

        /**
         * Called by the buffered subscriptions once loading completes, right after the timeline
         * update it causes.
         */
        fun onLoaded()
    }
}
