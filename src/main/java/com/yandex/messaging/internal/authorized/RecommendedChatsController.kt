/*
 * Serves recommended chats to a callback: from the shared ChatsHolder when its copy is less than
 * five minutes old, otherwise from a retried network request. Each Subscription picks its source
 * once, on construction. Either result goes through setChats, which writes chats, request id and
 * save time to the holder, notifies the callback, then subscribes to every listed chat through
 * ChatScopeHolder. When a watched chat is reported joined or hidden, removeChat drops it from the
 * holder and sends the shorter list. close cancels the request and all chat subscriptions.
 */
package com.yandex.messaging.internal.authorized

import android.os.Looper
import disposable.Disposable
import experiments.ExperimentConfig
import com.yandex.messaging.Analytics
import com.yandex.messaging.AvatarUrls
import com.yandex.messaging.Cancelable
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.Ranking
import com.yandex.messaging.internal.entities.RecommendedChatsData
import com.yandex.messaging.internal.entities.RecommendedChatsParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.net.RecommendedChatsRequest
import time.Clock
import chatlist.ChatsHolder
import logging.ErrorLogger
import chatcomponent.ChatFlowSource
import java.util.ArrayList
import java.util.concurrent.TimeUnit

internal class RecommendedChatsController(
    private val chatScopeHolder: ChatScopeHolder,
    private val chatsHolder: ChatsHolder,
    private val apiCalls: AuthorizedApiCalls,
    private val analytics: Analytics,
    private val clock: Clock,
    private val experimentConfig: ExperimentConfig,
    private val logicLooper: Looper,
) {

    /**
     * Cache lifetime in milliseconds: five minutes is 300,000.
     */
    private val cacheDuration = TimeUnit.MINUTES.toMillis(5)

    interface ChatsCallback {
        fun onChatsLoaded(chats: Array<ChatData>, requestId: String?)
    }

    internal inner class Subscription(private val callback: ChatsCallback) :
        Disposable,
        AuthorizedApiCalls.ErrorAwareCallback<RecommendedChatsData>,
        ChatScopeHolder.ChatCallback {

        /**
         * A no-op Cancelable when the cache answered and the retrier otherwise, so close can
         * cancel either way.
         */
        private val request: Cancelable
        private val subscriptions: MutableList<Disposable> = ArrayList()

        init {
            val params = RecommendedChatsParams()
            val textRankingVersion = experimentConfig.getString(MessagingFlags.SEARCH_RANKING)
            params.ranking = arrayOf(Ranking.create(MessagingFlags.SEARCH_RANKING.key, textRankingVersion))
            val rtxVersion = experimentConfig.getInt(MessagingFlags.RTX_VERSION)
            params.rtxVersion = rtxVersion

            val currentTime = System.currentTimeMillis()
            // The cache is used when no more than cacheDuration has passed since savedAt. Saved at
            // 1,000,000 and now 1,240,000 gives 240,000, so the cache is used; at 1,360,000 the
            // gap is 360,000 and a request starts. A null chats list also leads to a request.
            val cachedChats =
                if (currentTime - chatsHolder.savedAt > cacheDuration) null else chatsHolder.chats
            if (cachedChats != null) {
                // The callback fires synchronously here, before the constructor returns.
                setChats(cachedChats, chatsHolder.requestId)
                request = Cancelable { }
            } else {
                request = apiCalls.retrierFactory.create(
                    RecommendedChatsRequest(
                        apiCalls,
                        params,
                        this
                    )
                )
            }
        }

        override fun onResult(data: RecommendedChatsData) {
            setChats(data.chats, data.reqId)
            analytics.reportEvent("new discovery set shown", "reqId", data.reqId)
        }

        /**
         * Both chat events go through removeChat, which acts only on joined or hidden chats.
         */
        override fun onChatAttached(chat: ChatInfo, chatComponent: ChatFlowSource) {
            removeChat(chat, callback)
        }

        override fun onChatInfoChanged(chat: ChatInfo) {
            removeChat(chat, callback)
        }

        override fun onError(error: Error) {
        }

        /**
         * Only the request id is cleared; the holder's chats and savedAt stay as they were.
         */
        override fun onError(resultCode: Int): Boolean {
            // drop the cached request id and report an empty list
            chatsHolder.requestId = null
            callback.onChatsLoaded(emptyArray(), null)
            return false
        }

        override fun close() {
            request.cancel()
            for (s in subscriptions) {
                s.close()
            }
            subscriptions.clear()
        }

        private fun removeChat(chat: ChatInfo, callback: ChatsCallback) {
            // Must run on the logic looper; a mismatch is reported through ErrorLogger.
            ErrorLogger.assertEquals(null, logicLooper, Looper.myLooper())
            if (chat.joined || chat.hidden) {
                // With nothing stored there is nothing to remove and no callback.
                val oldChats = chatsHolder.chats ?: return
                val remainingChats = ArrayList<ChatData>()
                for (c in oldChats) {
                    if (c.chatId != chat.chatId) {
                        remainingChats.add(c)
                    }
                }
                val newChats = remainingChats.toTypedArray()
                chatsHolder.chats = newChats
                // savedAt is not refreshed, so the cache still expires on its original schedule.
                // The callback fires even when no entry matched the chat.
                callback.onChatsLoaded(newChats, chatsHolder.requestId)
            }
        }

        fun setChats(chats: Array<ChatData>, requestId: String?) {
            chatsHolder.chats = chats
            chatsHolder.requestId = requestId
            chatsHolder.savedAt = System.currentTimeMillis()

            callback.onChatsLoaded(chats, requestId)

            // Old subscriptions are closed first, so a repeated setChats leaves no duplicate
            // watchers for the same chat.
            for (s in subscriptions) {
                s.close()
            }
            subscriptions.clear()
            for (chatData in chats) {
                subscriptions.add(
                    chatScopeHolder.subscribe(
                        AvatarUrls.fromChatId(chatData.chatId),
                        this
                    )
                )
            }
        }
    }
}
