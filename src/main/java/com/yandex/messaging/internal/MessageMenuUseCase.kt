package com.yandex.messaging.internal

import chatinfo.ChatInfoUseCase
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.awaitUserComponent
import com.yandex.messaging.internal.entities.GetStarredMessagesParams
import com.yandex.messaging.internal.net.getChatSettings
import com.yandex.messaging.internal.net.getStarredMessages
import com.yandex.messaging.internal.storage.chats.ChatRightsFlag
import com.yandex.messaging.profile.Profile
import disposable.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the menu of a message offers: a message the server keeps may be starred, deleted by its
 * author or a chat admin, and pinned by an admin or by any member where the chat's rights let
 * members pin; it may be replied to by an admin, or by any member unless the chat's rights keep
 * members from writing. A message still waiting to be sent offers none of these.
 */
class MessageMenuUseCase(private val profile: Profile) {

    class Args(val chatRequest: ChatRequest, val messageRef: LocalMessageRef)

    /** The menu's state for one message, which it tells to the menu's actions. */
    class MenuState(
        private val serverRef: ServerMessageRef?,
        val canDelete: Boolean,
        private val canPin: Boolean,
        private val isStarred: Boolean,
        val canReply: Boolean = false,
    ) {
        fun dispatch(actions: MessageMenuActions) = with(actions) {
            onReset()
            onCanBeDeleted(serverRef?.takeIf { canDelete }, MessageMenuActions.MessageActionsBehaviour.Default)
            onCanBePinned(serverRef?.takeIf { canPin })
            onCanBeStarred(isStarred.takeIf { serverRef != null })
            onCanBeReplied(serverRef?.takeIf { canReply })
            // The server keeps no threads, edits, forwards or complaints about messages.
            onCanBeForwarded(null)
            onCanBeEdited(null)
            onCanShowThread(null)
            onCanReplyInThread(null)
            onLinkAvailable(null)
            onCanBeReported(false, false)
            onAuthorCanBeBlocked(null)
            onCanRetry(false)
            onCanBeCanceled(false)
        }
    }

    fun subscribe(args: Args, callback: (MenuState) -> Unit): Disposable {
        val scope = MainScope()
        scope.launch {
            val chatId = args.chatRequest.id()
            val timestamp = args.messageRef.timestamp
            val database = profile.cacheStorage().database
            val author = withContext(Dispatchers.IO) {
                database.messagesDao().getMessages(database.getChatInternalId(chatId)).firstOrNull { it.messageHistoryId == timestamp }?.author
            }
            if (author == null) return@launch callback(MenuState(null, false, false, false))
            val user = profile.userComponentHolder.awaitUserComponent()
            val api = user.authorizedApiCalls()
            val isAdmin = user.guid() in ChatInfoUseCase(profile).chatData(args.chatRequest).first().admins.orEmpty()
            val memberRights = api.getChatSettings(chatId, Dispatchers.IO).value()?.memberRights
            val membersPin = memberRights?.get(ChatRightsFlag.PinMessage.flagName) == true
            // The starred page that ends with this message starts with it when the user starred it.
            val starred = api.getStarredMessages(GetStarredMessagesParams(chatId, timestamp + 1, 1)).value()
                ?.messages?.firstOrNull()?.serverMessageInfo?.timestamp == timestamp
            callback(MenuState(ServerMessageRef(chatId, timestamp), author == user.guid() || isAdmin, isAdmin || membersPin, starred,
                isAdmin || memberRights?.get(ChatRightsFlag.Write.flagName) != false))
        }
        return Disposable { scope.cancel() }
    }
}
