/*
 * Derives a chat's display name, title and avatar URI from user and chat storage, choosing the
 * source by chat kind: saved messages, group or chat with addressee, business, or other. The
 * getters read storage on each access, so snapshot pairs a database snapshot with values computed
 * at that moment.
 */
package com.yandex.messaging.internal.authorized.chat

import android.content.Context
import com.yandex.messaging.chat.ChatsRepository
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import com.yandex.messaging.internal.ChatInfo
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.chats.ChatsStorage
import com.yandex.messaging.internal.storage.users.UsersStorage
import kotlinx.coroutines.runBlocking
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.internal.authorized.ChatInfoState

open class NameReader(
    context: Context,
    protected val chat: ChatInfo,
    protected val appDatabase: AppDatabase2,
    private val chatsRepository: ChatsRepository
) {
    /**
     * Fallback for displayName when the chosen source is null or blank.
     */
    private val groupChatName = context.getString(R.string.messaging_default_group_chat_name)
    private val savedMessagesName = context.getString(R.string.messaging_saved_messages_chat)

    protected val usersStorage: UsersStorage = appDatabase.usersStorage
    private val chatsStorage: ChatsStorage = appDatabase.chatsStorage

    val title: String
        get() = when {
            // Saved messages has no title; a null group title or name also becomes an empty
            // string.
            chat.isSavedMessages -> ""
            chat.isGroup -> chat.groupTitle
            else -> chat.name
        }.orEmpty()

    protected fun snapshot(): ChatInfoState =
        ChatInfoState(appDatabase.takeSnapshot(), displayName, title, avatarUri)

    val avatarUri: String?
        get() = when {
            // Saved messages uses a fixed URI instead of a stored avatar.
            chat.isSavedMessages -> {
                "messenger://saved_messages_icon_uri"
            }
            chat.isGroup || chat.hasAddressee() -> actualAddresseeId?.let { usersStorage.getAvatarUri(it) }
            // Business chats prefer the chat's own avatar id, converted to a URI string, and fall
            // back to the addressee's avatar when the chat has none.
            chat.isBusiness -> chatsStorage.getAvatarId(chat.chatId)?.let { MessengerImageUriHandler.createUri(it).toString() }
                ?: actualAddresseeId?.let { usersStorage.getAvatarUri(it) }
            else -> chatsStorage.getAvatarId(chat.chatId)?.let { MessengerImageUriHandler.createUri(it).toString() }
        }

    val displayName: String
        get() {
            val fromDb = when {
                chat.isSavedMessages -> savedMessagesName
                chat.isGroup || chat.hasAddressee() -> actualAddresseeId
                    ?.let { usersStorage.getDisplayName(it) }
                    .orEmpty()
                chat.isBusiness -> {
                    peerUserId
                        ?: actualAddresseeId?.let {
                            usersStorage.getDisplayName(it)
                        }
                        ?: ""
                }
                else -> {
                    peerUserId
                }
            }
            // Example: a business chat with no peer user id and no addressee yields an empty
            // string, so the default group chat name is returned.
            return if (fromDb.isNullOrBlank()) {
                groupChatName
            } else {
                fromDb
            }
        }

    private val peerUserId: String?
        get() = chatsStorage.getPeerUserId(chat.chatId)

    /**
     * runBlocking blocks the calling thread until the repository returns, and the lookup repeats
     * on every access.
     */
    protected val actualAddresseeId: String?
        get() = runBlocking { chatsRepository.getAddresseeId(chat) }
}
