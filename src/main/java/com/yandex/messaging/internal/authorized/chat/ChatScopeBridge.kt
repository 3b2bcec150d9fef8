package com.yandex.messaging.internal.authorized.chat

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import caches.DepartmentCache
import caches.GroupsCache
import chats.PersistentChat
import com.yandex.messaging.internal.entities.Metadata
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Hands out the sources of a chat's data: its metadata, as the server's chat info carries it, and
 * (with the [profile]) its participants.
 */
class ChatScopeBridge(private val chatInfoUseCase: ChatInfoUseCase, private val profile: Profile? = null) {

    fun observeChatFlowSource(chatRequest: ChatRequest): Flow<ChatFlowSource> = flowOf(ChatFlowSource(chatRequest))

    /** The chat's sources once a user is signed in. */
    suspend fun getChatFlowSource(chatRequest: ChatRequest): ChatFlowSource {
        val holder = checkNotNull(profile).userComponentHolder
        val user = callbackFlow {
            val subscription = holder.subscribe { trySend(it) }
            awaitClose { subscription.close() }
        }.first()
        return ChatFlowSource(chatRequest, user.authorizedApiCalls())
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
