/*
 * Builds a flow of ChatInfo for one chat from the server's chat data. chatData subscribes to the
 * profile's user component holder. For each user component it is given, chatData asks the server
 * for the chat and sends each answer into a callback flow. execute then maps every ChatData into a
 * ChatInfo, counting members and folding right names into a mask. Server errors add nothing to the
 * flow.
 */
package chatinfo

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.Error
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

/**
 * The chat's info as the server tells it: asked again for each user who signs in; a chat the
 * server does not answer for gives nothing.
 */
class ChatInfoUseCase(private val profile: Profile) {

    /**
     * invoke, getChatInfo and observe all return execute's flow. It is a cold callback flow, so
     * each collector makes its own subscription and server requests.
     */
    operator fun invoke(chatRequest: ChatRequest): Flow<ChatInfo> = execute(chatRequest)

    fun getChatInfo(chatRequest: ChatRequest): Flow<ChatInfo> = execute(chatRequest)

    fun observe(chatRequest: ChatRequest): Flow<ChatInfo> = execute(chatRequest)

    fun execute(chatRequest: ChatRequest): Flow<ChatInfo> = chatData(chatRequest).map { chat ->
        val members = chat.members.orEmpty().size.toLong()
        // A null members list counts as zero, and that count fills both participantsCount and
        // membersCount. showSettings is true only when the rights list names ChangeRole. For
        // rights, each known flag name adds its mask and an unknown name adds 0, so two known
        // names with masks 1 and 4 give 5.
        ChatInfo(chat.chatId, chat.name, chat.description, version = chat.version, participantsCount = members,
            membersCount = members, responseTime = chat.responseTime, showSettings = chat.rights.orEmpty().contains(ChatRightsFlag.ChangeRole.flagName),
            inviteLinkEnabled = chat.inviteLink != null,
            rights = chat.rights.orEmpty().sumOf { name -> ChatRightsFlag.entries.firstOrNull { it.flagName == name }?.mask ?: 0 })
    }

    /** The chat as the server describes it. */
    fun chatData(chatRequest: ChatRequest): Flow<ChatData> = callbackFlow {
        // This callback can run again for a later user, and each run sends a new request into the
        // same flow.
        val subscription = profile.userComponentHolder.subscribe { user ->
            user.authorizedApiCalls().getChatInfo(object : AuthorizedApiCalls.ChatCallback {
                override fun onChatCreated(chat: ChatData, user: UserData?) {
                    // trySend does not suspend, so if the flow's buffer is full or the flow is
                    // closed, this chat is dropped.
                    trySend(chat)
                }

                override fun onError(error: Error) = Unit
            }, chatRequest.id())
        }
        // Keeps the flow open until the collector cancels, then closes the subscription so that no
        // later user sends a request.
        awaitClose { subscription.close() }
    }
}
