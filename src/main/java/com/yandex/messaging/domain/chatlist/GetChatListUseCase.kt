package com.yandex.messaging.domain.chatlist

import chatitems.ChatListItem
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.authorized.userInfo
import com.yandex.messaging.internal.entities.ChatNamespaces
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.messages.MessagesEntity
import com.yandex.messaging.internal.suspend.extensions.execute
import com.yandex.messaging.profile.Profile
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The chat list as the cache holds it, read again after each change of the cache. While it is
 * collected, the chats of each signed-in user are fetched from the server into the cache: each
 * chat with its name and last message.
 */
class GetChatListUseCase(private val profile: Profile) {

    /** The list's filter: the chat list asks for none. */
    class Filters(val value: Boolean)

    /** Where the list is read: the first time, and after each change. */
    class ListDispatchers(val loadDispatcher: CoroutineDispatcher, val observeDispatcher: CoroutineDispatcher)

    internal val idempotencyTokenManager = ListDispatchers(Dispatchers.IO, Dispatchers.IO)

    private val database: AppDatabase2 get() = profile.cacheStorage().database

    internal val analyticsReporter: AppDatabase2 get() = database

    internal val cacheObserver: AppDatabase2 get() = database

    operator fun invoke(filters: Filters): Flow<List<ChatListItem>> = channelFlow {
        launch {
            profile.userComponentHolder.components().collectLatest { sync(it) }
        }
        chatListFlow(null, filters).filterNotNull().collect { send(it) }
    }

    /** The chats of the cache, the pinned first; a chat without a name shows its id. */
    internal fun loadChatList(orgId: Long?, filters: Filters): List<ChatListItem> {
        val dataAdapter = profile.cacheStorage().moshi.get().adapter(MessageData::class.java)
        return database.chatsDao().getChatList().map { row ->
            // A file's message reads as the file's name, as the chat's timeline and pinned message show it.
            val text = row.lastMessageData?.let(dataAdapter::fromJson)?.let { (it as? FileMessageData)?.fileName ?: it.text }
            ChatListItem(row.chatId, row.name ?: row.chatId, text.orEmpty(), row.isPinned)
        }
    }

    /** Stores each chat of [user] that the server gives with its name and last message; a refused history stores nothing. */
    private suspend fun sync(user: UserComponent) {
        val history = HistoryRequest().apply { limit = 1 }.execute(user.socketConnection(), Dispatchers.IO)
        if (history.status != 0) return
        val chats = history.chats.orEmpty().map { it to (user.authorizedApiCalls().chatName(it.chatId) ?: partnerName(user, it.chatId)) }
        // Stored with its kind, as the timeline stores and reads messages.
        val dataAdapter = profile.cacheStorage().moshi.get().adapter(MessageData::class.java)
        withContext(Dispatchers.IO) {
            database.transaction { db ->
                for ((chat, name) in chats) {
                    val chatInternalId = db.getChatInternalId(chat.chatId)
                    db.chatsDao().insertChat(chatInternalId, chat.chatId, name)
                    val message = chat.messages?.lastOrNull()?.serverMessage ?: continue
                    val info = message.serverMessageInfo
                    db.messagesDao().insertMessage(
                        MessagesEntity(
                            null, chatInternalId, info.timestamp, 0, 0, db.nextInternalId(), 0,
                            message.clientMessage.plain?.payloadId, info.timestamp / 1_000_000.0,
                            info.from?.userId.orEmpty(), dataAdapter.toJson(message.clientMessage.plain?.file?.let { FileMessageData(it.name).apply { fileId = it.fileId } } ?: TextMessageData(message.clientMessage.plain?.text?.text)),
                            null, null, 0, info.views, info.forwardCount, null,
                        )
                    )
                }
            }
        }
    }

    /** A private chat, which the server keeps nameless, is named after its partner: the user of its id other than [user]'s (who is alone in their own). */
    private suspend fun partnerName(user: UserComponent, chatId: String): String? {
        if (!ChatNamespaces.isPrivateChat(chatId)) return null
        val ids = chatId.split('_')
        // A partner the server does not know leaves the chat nameless, rather than holding up the list.
        return user.userInfo(ids.firstOrNull { it != user.guid() } ?: ids.first())?.displayName
    }

    private suspend fun AuthorizedApiCalls.chatName(chatId: String): String? = suspendCancellableCoroutine { continuation ->
        val call = getChatInfo(object : AuthorizedApiCalls.ChatCallback {
            override fun onChatCreated(chat: ChatData, user: UserData?) = continuation.resume(chat.name)

            override fun onError(error: Error) = continuation.resume(null)
        }, chatId)
        continuation.invokeOnCancellation { call.cancel() }
    }
}
