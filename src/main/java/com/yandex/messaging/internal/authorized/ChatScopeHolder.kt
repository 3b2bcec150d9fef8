/*
 * Hands out chat components once a chat's record exists, caching records per request and
 * components per record. The public perform and requestChat entry points return empty handles
 * after profile removal. Otherwise they wrap a subscription factory in PendingChatRequest, which
 * builds the subscription at once when the chat is known, or after ChatController reports creation
 * or an error. Each subscription finds the record through record(), gets or builds the component
 * through chatComponent(), and reports to its callback. ChatRequestSubscription also joins a
 * callback queue exposed as callbackListener, and the checked entry points require the main
 * thread.
 */
package com.yandex.messaging.internal.authorized

import callbacks.CallbackQueue
import com.yandex.messaging.Cancelable
import com.yandex.messaging.CancelableDelegate
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.asChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.entities.ChatId
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import disposable.Disposable
import disposable.EmptyDisposable
import com.yandex.messaging.utils.DisposableDelegate
import coroutines.DispatcherProvider
import com.yandex.messaging.internal.storage.ChatRecord
import com.yandex.messaging.internal.storage.PersistentChatReader
import logging.ErrorLogger
import dagger.Lazy
import com.yandex.messaging.internal.net.ChatAliasResolver

class ChatScopeHolder(
    private val dispatchers: DispatcherProvider,
    private val chatComponentBuilder: ChatFlowSource.Factory,
    private val cacheStorage: MessengerCacheStorage,
    private val persistentChatReader: PersistentChatReader,
    private val createController: Lazy<ChatController>,
    private val profileRemovedDispatcher: ProfileRemovedDispatcher
) {
    /**
     * One component per record; a cached one is reused unless its state is stale while the record
     * is fresh.
     */
    private val chatComponents = HashMap<ChatRecord, ChatFlowSource>()
    /**
     * Only non-null records are stored here, so a request whose record was never read has no entry
     * at all.
     */
    private val recordsByRequest = HashMap<ChatRequest, ChatRecord?>()
    /**
     * Filled lazily by ChatRequestSubscription.chatInfo and keyed by chat id string; onChatCreated
     * reads from cacheStorage without touching this map.
     */
    val chatInfos = HashMap<String, ChatInfo>()
    /**
     * Holds live ChatRequestSubscriptions: each adds itself in init and removes itself in close.
     */
    private val callbacks = CallbackQueue<ChatRequestSubscription>()
    val callbackListener = callbacks.Listener()

    init {
        dispatchers.checkMainThread()
    }

    /**
     * Returns null when no record can be read for the id; otherwise it returns the cached
     * component or a newly built one.
     */
    fun chatComponent(chatId: String): ChatFlowSource? {
        dispatchers.checkMainThread()
        val request = chatId.asChatRequest()
        dispatchers.checkMainThread()
        return record(request)?.let { record -> chatComponent(record, request) }
    }

    private fun chatComponent(
        record: ChatRecord,
        request: ChatRequest
    ): ChatFlowSource {
        dispatchers.checkMainThread()
        var component = chatComponents[record]
        // Example: cached component stale and record fresh, so a new component replaces it; both
        // stale, so the cached one is kept.
        if (component == null || (component.state().isStale && !record.isStale)) {
            component = chatComponentBuilder.create(record, request)
            chatComponents[record] = component
        }
        return component
    }

    /**
     * A stale or missing cache entry triggers a reread; if that reread returns null, null is
     * returned even though the stale entry stays in the map.
     */
    private fun record(request: ChatRequest): ChatRecord? {
        var record = recordsByRequest[request]
        if (record == null || record.isStale) {
            record = persistentChatReader.read(request)
            if (record != null) {
                recordsByRequest[request] = record
            }
        }
        return record
    }

    /**
     * Postpones building the child until the chat exists; the factory runs in init when no
     * creation is needed, otherwise in onChatCreated or, so the child can report it, in onError.
     */
    private inner class PendingChatRequest(
        private val request: ChatRequest,
        private var childFactory: (() -> Disposable?)?
    ) : Disposable, Cancelable, ChatController.Listener {
        /**
         * Both handles go through DisposableDelegate; close clears them by assigning null.
         */
        private var createChatDisposable: Disposable? by DisposableDelegate()
        private var childDisposable: Disposable? by DisposableDelegate()

        init {
            // A null resolution skips chat creation and builds the child immediately.
            val resolved = request.resolve(ChatAliasResolver(this@ChatScopeHolder))
            if (resolved == null) {
                childDisposable = childFactory?.invoke()
            } else if (record(resolved) != null) {
                childDisposable = childFactory?.invoke()
            } else {
                // Passes this as the listener, so the child is built later in onChatCreated or
                // onError.
                createChatDisposable = createController.get().subscribe(resolved, this)
            }
        }

        override fun onError(error: Error) {
            dispatchers.checkMainThread()
            // On an error before the child exists, the creation subscription is dropped and the
            // child is built, so that a child which is itself a ChatController.Listener receives
            // the error below.
            if (childDisposable == null) {
                createChatDisposable = null
                childDisposable = childFactory?.invoke()
            }
            (childDisposable as? ChatController.Listener)?.onError(error)
        }

        override fun onChatCreated(chatId: String) {
            dispatchers.checkMainThread()
            createChatDisposable = null
            // The child's own init reads the record again, now that the chat exists.
            childDisposable = childFactory?.invoke()
        }

        override fun close() {
            dispatchers.checkMainThread()
            // Clearing the factory means a creation callback arriving after close builds nothing.
            childFactory = null
            createChatDisposable = null
            childDisposable = null
        }

        override fun cancel() {
            close()
        }
    }

    /**
     * Subscribe to the chat creation process and when it's ready, perform [delegate]
     */
    fun perform(request: ChatRequest, delegate: ChatOperation): Cancelable {
        dispatchers.checkMainThread()
        // After profile removal, no operation runs and nothing is subscribed.
        if (profileRemovedDispatcher.isRemoved) {
            return Cancelable.EMPTY
        }
        val record = record(request)
        return if (record != null) {
            // With a known record the delegate runs synchronously and its Cancelable is returned
            // directly.
            delegate.perform(chatComponent(record, request))
        } else {
            // Without a record, OperationSubscription is built only once PendingChatRequest
            // decides the chat exists or creation finished.
            PendingChatRequest(request) { OperationSubscription(request, delegate) }
        }
    }

    fun requestChat(request: ChatRequest, callback: ChatRequestCallback): Disposable {
        dispatchers.checkMainThread()
        return if (profileRemovedDispatcher.isRemoved) {
            EmptyDisposable
        } else {
            // The callback receives onChatReady and, through the callback queue, is reachable for
            // updates.
            PendingChatRequest(request) { ChatRequestSubscription(request, callback) }
        }
    }

    fun requestChat(request: ChatRequest, callback: ChatCallback): Disposable {
        dispatchers.checkMainThread()
        return if (profileRemovedDispatcher.isRemoved) {
            EmptyDisposable
        } else {
            // The callback receives a single onReady with the component, or onError.
            PendingChatRequest(request) { ChatCallbackSubscription(request, callback) }
        }
    }

    fun interface ChatOperation {
        /**
         * Will be invoked when the chat is ready.
         * @return gets cancelled when request to create chat is cancelled
         */
        fun perform(component: ChatFlowSource): Cancelable
    }

    interface ChatCallback {
        fun onError(error: Error)
        fun onReady(component: ChatFlowSource)
    }

    interface ChatRequestCallback {
        fun onError(error: Error)
        fun onChatReady(info: ChatInfo, component: ChatFlowSource)
        fun onChatUpdated(info: ChatInfo)
    }

    /**
     * Subscribes to chat creation in init unconditionally and runs the delegate when creation
     * succeeds.
     */
    private inner class OperationSubscription(
        private val request: ChatRequest,
        private val delegate: ChatOperation
    ) : Disposable, ChatController.Listener {
        private var createChatDisposable: Disposable? by DisposableDelegate()
        private var subOperation: Cancelable? by CancelableDelegate()

        init {
            createChatDisposable = createController.get().subscribe(request, this)
        }

        override fun onChatCreated(chatId: String) {
            dispatchers.checkMainThread()
            createChatDisposable = null
            // Looks up the record by the created chat id; requireNotNull throws if the reader
            // still has no record.
            val record = requireNotNull(record(chatId.asChatRequest()))
            // The component is built with the original request, not the one derived from chatId.
            subOperation = delegate.perform(chatComponent(record, request))
        }

        /**
         * An error leaves the creation subscription in place and the delegate never runs.
         */
        override fun onError(error: Error) {
            // Chat creation errors are ignored here
        }

        /**
         * Dropping subOperation cancels nothing on its own beyond what CancelableDelegate does
         * with the old value.
         */
        override fun close() {
            dispatchers.checkMainThread()
            createChatDisposable = null
            subOperation = null
        }
    }

    /**
     * Delivers onReady synchronously from init when the record already exists; otherwise it waits
     * for creation.
     */
    private inner class ChatCallbackSubscription(
        private val request: ChatRequest,
        private val callback: ChatCallback
    ) : Disposable, ChatController.Listener {
        private var createChatDisposable: Disposable? by DisposableDelegate()
        /**
         * Kept only to hold the delivered component until close.
         */
        private var component: ChatFlowSource? = null

        init {
            val record = record(request)
            if (record != null) {
                val component = chatComponent(record, request)
                callback.onReady(component)
                this.component = component
            } else {
                createChatDisposable = createController.get().subscribe(request, this)
            }
        }

        override fun onError(error: Error) {
            dispatchers.checkMainThread()
            ErrorLogger.logError()
            ErrorLogger.logError()
            callback.onError(error)
        }

        override fun onChatCreated(chatId: String) {
            dispatchers.checkMainThread()
            ErrorLogger.logError()
            ErrorLogger.logError()
            ErrorLogger.logError()
            // Throws if no record can be read for the created chat id.
            val record = requireNotNull(record(chatId.asChatRequest()))
            val component = chatComponent(record, request)
            callback.onReady(component)
            this.component = component
        }

        override fun close() {
            dispatchers.checkMainThread()
            createChatDisposable = null
            component = null
        }
    }

    /**
     * Adds itself to the callback queue before any lookup, so it is queued even while creation is
     * pending.
     */
    inner class ChatRequestSubscription(
        private val request: ChatRequest,
        val callback: ChatRequestCallback
    ) : Disposable, ChatController.Listener {
        private var createChatDisposable: Disposable? by DisposableDelegate()
        /**
         * Public and null until the chat is ready; in onChatCreated it is set only after
         * onChatReady returns.
         */
        var record: ChatRecord? = null
        private var component: ChatFlowSource? = null
        /**
         * Parent chat id when the record's chat is a thread, otherwise null.
         */
        var parentId: String? = null

        init {
            callbacks.add(this)

            val record = record(request)
            if (record != null) {
                this.record = record
                val component = chatComponent(record, request)
                this.component = component
                parentId = threadParentId(record.chatId)
                // Info comes through chatInfo, which caches it in chatInfos.
                callback.onChatReady(chatInfo(record), component)
            } else {
                createChatDisposable = createController.get().subscribe(request, this)
            }
        }

        override fun onError(error: Error) {
            dispatchers.checkMainThread()
            ErrorLogger.logError()
            ErrorLogger.logError()
            callback.onError(error)
        }

        override fun onChatCreated(chatId: String) {
            dispatchers.checkMainThread()
            ErrorLogger.logError()
            ErrorLogger.logError()
            ErrorLogger.logError()
            val record = requireNotNull(record(chatId.asChatRequest()))
            parentId = threadParentId(record.chatId)
            val component = chatComponent(record, request)
            this.component = component
            // Info is read straight from cacheStorage here, so chatInfos is not filled on this
            // path.
            callback.onChatReady(cacheStorage.chatInfo(record.internalId), component)
            this.record = record
        }

        /**
         * Returns the cached info for the record's chat id, loading and storing it on the first
         * call.
         */
        fun chatInfo(record: ChatRecord): ChatInfo {
            var info = chatInfos[record.chatId]
            if (info == null) {
                info = cacheStorage.chatInfo(record.internalId)
                this@ChatScopeHolder.chatInfos[record.chatId] = info
            }
            return info
        }

        /**
         * Removes the subscription from the queue; record and parentId keep their last values.
         */
        override fun close() {
            dispatchers.checkMainThread()
            createChatDisposable = null
            callbacks.remove(this)
            component = null
        }

        /**
         * Returns the parent chat id if [chatId] denotes a thread, null otherwise.
         */
        fun threadParentId(chatId: String): String? {
            val id = ChatId.parse(chatId)
            return if (id is ChatId.ThreadId) id.parent.id else null
        }
    }
}
