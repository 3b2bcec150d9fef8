package com.yandex.messaging.internal.authorized.chat

import chats.PersistentChat
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.transport.HistoryRequest as HistoryCall
import com.yandex.messaging.internal.net.socket.SocketConnection
import com.yandex.messaging.internal.storage.MessagesRange
import com.yandex.messaging.internal.suspend.extensions.execute
import coroutines.DispatcherProvider
import disposable.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import loading.MessagesGapDetector
import loading.TimelineReader

/**
 * Reads from the server the messages of a chat that the cache misses: its history, its newest
 * messages, or those around one message. A request for what the cache holds already is none.
 */
class MessagesPreloader(
    private val chat: PersistentChat,
    private val gapDetector: MessagesGapDetector,
    val messageLookup: TimelineReader,
    private val socketConnection: SocketConnection,
    private val dispatchers: DispatcherProvider,
    private val chatTimelineLoadingController: ChatTimelineLoadingController,
) {
    private val scope = CoroutineScope(dispatchers.handlerDispatcher)

    /** Loads a range whose answers the chat's loading controller hands on to be stored. */
    val loadingController = LoadingController()

    inner class LoadingController {
        fun load(range: MessagesRange): Disposable = Request(range, null)
    }

    /** One load on its way; closing it drops what has not come yet. */
    inner class Request(range: MessagesRange, private val listener: HistoryLoader.Listener?) : Disposable {
        private val job = scope.launch {
            val call = HistoryCall().apply {
                chatId = chat.chatId
                minTimestamp = range.fromTimestamp
                maxTimestamp = if (range.toTimestamp == Long.MAX_VALUE) 0 else range.toTimestamp + 1
            }
            val response = call.execute(socketConnection, dispatchers.io)
            for (chatResponse in response.chats.orEmpty()) {
                listener?.onResponse(chatResponse) ?: chatTimelineLoadingController.onResponse(chatResponse)
            }
            listener?.onLoadComplete()
        }

        override fun close() = job.cancel()
    }

    inner class HistoryRequest(private val listener: HistoryLoader.Listener) {
        fun start(): Request? = gapDetector.findHistoryGap()?.let { Request(it, listener) }
    }

    inner class LatestRequest(private val listener: HistoryLoader.Listener) {
        fun start(): Request? = gapDetector.findLatestGap()?.let { Request(it, listener) }
    }

    inner class MessageRefRequest(private val ref: ServerMessageRef, private val listener: HistoryLoader.Listener) {
        fun start(): Request? = gapDetector.findGapAround(ref)?.let { Request(it, listener) }
    }
}
