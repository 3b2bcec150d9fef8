package com.yandex.messaging.internal.authorized.chat

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.Cancelable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.UserComponent
import caches.DepartmentCache
import caches.GroupsCache
import chats.PersistentChat
import com.yandex.messaging.internal.entities.Metadata
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import com.yandex.messaging.internal.authorized.DeleteMessageCall

/**
 * Hands out the sources of a chat's data: its metadata, as the server's chat info carries it, and
 * (with the [profile]) its participants.
 */
class ChatScopeBridge(private val chatInfoUseCase: ChatInfoUseCase, private val profile: Profile? = null) {

    fun observeChatFlowSource(chatRequest: ChatRequest): Flow<ChatFlowSource> = flowOf(ChatFlowSource(chatRequest))

    /** The chat's sources once a user is signed in. */
    suspend fun getChatFlowSource(chatRequest: ChatRequest): ChatFlowSource =
        ChatFlowSource(chatRequest, awaitUser().authorizedApiCalls())

    /** The chat's scope once a user is signed in: the chat, and what the calls that change its messages go through. */
    suspend fun getChatScope(chatRequest: ChatRequest) = ChatScope(chatRequest, awaitUser())

    private suspend fun awaitUser(): UserComponent = checkNotNull(profile).userComponentHolder.components().first()

    inner class ChatScope(chatRequest: ChatRequest, user: UserComponent) {
        val chat = PersistentChat(chatRequest.id())

        /** The chat as its message calls name it. */
        val info = ChatInfo(chatRequest.id())

        val editMessageCallFactory = EditMessageCallFactory(this, user)
    }

    /**
     * The calls that change the [chat]'s messages: [messageRefResolver] finds a message as the cache knows it,
     * [callQueue] runs a call for the signed-in user on the logic thread.
     */
    inner class EditMessageCallFactory(val chat: ChatScope, private val user: UserComponent) {
        private val cacheStorage = checkNotNull(profile).cacheStorage()

        val messageRefResolver = MessageRefResolver()

        val callQueue = CallQueue()

        inner class MessageRefResolver {
            /** The message at [ref]'s place on the server, with the id its client gave it; timestamp -1 where the cache holds none. */
            fun resolve(ref: ServerMessageRef): LocalMessageRef {
                val database = cacheStorage.database
                val message = database.messagesDao().getMessages(database.getChatInternalId(ref.chatId))
                    .firstOrNull { it.messageHistoryId == ref.timestamp }
                return LocalMessageRef(if (message == null) -1 else ref.timestamp, message?.messageId)
            }
        }

        inner class CallQueue {
            private val scope = CoroutineScope(checkNotNull(profile).dispatchers().logicDispatcher)

            fun submit(call: DeleteMessageCall): Cancelable {
                val job = scope.launch { call.run(user.authorizedApiCalls(), cacheStorage) }
                return Cancelable { job.cancel() }
            }
        }
    }

    inner class ChatFlowSource(private val chatRequest: ChatRequest, private val apiCalls: AuthorizedApiCalls? = null) {
        fun chatMetadataController() = ChatMetadataController(chatRequest)

        internal fun chatParticipantsController() = ChatParticipantsApiController(
            checkNotNull(apiCalls), PersistentChat(chatRequest.id()), checkNotNull(profile).cacheStorage(), departments, groups,
        )
    }

    /** The organization departments and groups that the chats' participants named. */
    val departments = DepartmentCache()
    val groups = GroupsCache()

    inner class ChatMetadataController(private val chatRequest: ChatRequest) {
        fun chatFlow(): Flow<Metadata?> = chatInfoUseCase.chatData(chatRequest).map { it.metadata }
    }
}
