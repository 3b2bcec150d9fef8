package chatactions

import chatmarkers.ChatMarker
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.domain.poll.PollMessageVote
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.chat.calls.RingingLackReason
import com.yandex.messaging.internal.entities.ChangeChatMembersParams
import com.yandex.messaging.internal.entities.HiddenPrivateChatsBucket
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.net.unpinMessage
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.suspend.extensions.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import photos.ChatPhoto
import pinning.ReorderPinsUseCase
import typing.TypingState

/** The signed-in user leaves the chat at the server; then the cache no longer keeps it. */
class LeaveChatAction(chatRequest: ChatRequest, private val cacheStorage: MessengerCacheStorage) : ChatAction(chatRequest) {
    override suspend fun perform() {
        val user = user()
        val none = ChangeChatMembersParams.AddRemoveLong()
        call { callback -> user.authorizedApiCalls().changeChatMembers(callback, ChangeChatMembersParams(chatId!!, ChangeChatMembersParams.AddRemove(remove = arrayOf(user.guid())), none, none, 0, null)) }
        withContext(Dispatchers.IO) { cacheStorage.database.transaction { it.chatsDao().deleteChat(chatId!!) } }
    }
}

/**
 * Hides a private chat: its partner joins the user's hidden_private_chats bucket at the server, and the cache's
 * hidden partners, so the chat list leaves the chat out until a newer message.
 */
class HideChatAction(chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() {
        val partner = chatId!!.split('_').firstOrNull { it != user().guid() } ?: return
        val hiddenAt = System.currentTimeMillis() * 1000
        updateBucket(HiddenPrivateChatsBucket::class.java, ::HiddenPrivateChatsBucket) { it + (partner to hiddenAt) }
        withContext(Dispatchers.IO) { profile.cacheStorage().database.transaction { it.chatsDao().hidePrivateChat(partner, hiddenAt) } }
    }
}

/** Pins the chat after the pinned ones, or unpins it: at the server's pinned_chats bucket, then in the cache. */
class SetChatPinnedAction(chatRequest: ChatRequest, private val pinned: Boolean) : ChatAction(chatRequest) {
    override suspend fun perform() {
        val current = withContext(Dispatchers.IO) { profile.cacheStorage().database.pinnedChatsDao().getPinnedChats().map { it.chatId } }
        ReorderPinsUseCase(profile).execute(if (pinned) current - chatId!! + chatId else current - chatId!!).getOrThrow()
    }
}

/** Unpins the chat's pinned message at the server, then keeps the pinned message that the chat's history names now. */
class UnpinMessageAction(chatRequest: ChatRequest, private val ref: ServerMessageRef) : ChatAction(chatRequest) {
    override suspend fun perform() {
        val user = user()
        user.authorizedApiCalls().unpinMessage(ref)
        val history = HistoryRequest().apply { chatId = ref.chatId }.execute(user.socketConnection(), Dispatchers.IO)
        history.chats?.firstOrNull()?.let { withContext(Dispatchers.IO) { profile.pinnedMessageSource().store(it) } }
    }
}

/** Turns the chat's notifications off or on in the user's chat_mutings bucket at the server. */
class SetChatNotificationsEnabledAction(private val chatRequest: ChatRequest, private val enabled: Boolean) : ChatAction(chatRequest) {
    override suspend fun perform() = com.yandex.messaging.internal.actions.ChatActions(profile).setChatNotificationsEnabled(chatRequest, enabled)
}

/** The signed-in user joins the chat at the server. */
class JoinChatAction(private val chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() = com.yandex.messaging.internal.actions.ChatActions(profile).addMember(chatRequest, user().guid())
}

/** The cache no longer keeps the chat. */
class DeleteChatAction(id: String) : ChatAction(id) {
    override suspend fun perform() = withContext(Dispatchers.IO) { profile.cacheStorage().database.transaction { it.chatsDao().deleteChat(chatId!!) } }
}

/** The cache no longer keeps the chat, where there is one. */
class RemoveChatByIdAction(chatId: String?) : ChatAction(chatId) {
    override suspend fun perform() {
        val id = chatId ?: return
        withContext(Dispatchers.IO) { profile.cacheStorage().database.transaction { it.chatsDao().deleteChat(id) } }
    }
}

// The actions below need server calls that this program's server does not offer (typing, seen markers, unread
// counts, chat photos, uploads, polls, calls, archives, subscriptions): nothing in the program performs them.

class SendFileAction(chatRequest: ChatRequest, val filename: String, val fileId: String, val isSilent: Boolean) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SetChatTypingAction(chatRequest: ChatRequest, val typingState: TypingState?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SetSeenMarkersAction(chatRequest: ChatRequest, val force: Boolean, val seenMarkers: Set<ChatMarker>?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SetUnreadCountAction(chatRequest: ChatRequest, val unreadCount: Int) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SetChatPhotosAction(chatRequest: ChatRequest, val primary: ChatPhoto, val coverPhoto: ChatPhoto?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class CancelFileUploadAction(chatRequest: ChatRequest, val fileId: String) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class MarkSeenAction(chatRequest: ChatRequest, val seenMarker: ChatMarker) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class MarkChatAsReadAction(chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SyncChatHistoryAction(chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class SetChatMarkerAction(chatRequest: ChatRequest, val marker: ChatMarker?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class UpdateLocalMessageStateAction(chatRequest: ChatRequest, val messageRef: LocalMessageRef, val state: Int) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class DeleteServerMessageAction(chatRequest: ChatRequest, val ref: ServerMessageRef?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class ReportCallLackReasonAction(chatRequest: ChatRequest, val callGuid: String, val reason: RingingLackReason) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class VotePollAction(chatRequest: ChatRequest, val vote: PollMessageVote?) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class ArchiveChatAction(chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}

class UnsubscribeChatAction(chatRequest: ChatRequest) : ChatAction(chatRequest) {
    override suspend fun perform() = notOffered()
}
