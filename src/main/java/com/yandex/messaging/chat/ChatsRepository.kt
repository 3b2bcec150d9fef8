/*
 * Finds who a chat is addressed to: member ids for business chats, the referenced message's author
 * when there is one, or else the chat's stored addresseeId.
 */
package com.yandex.messaging.chat

import com.yandex.messaging.internal.storage.AppDatabase2
import kotlinx.coroutines.withContext
import coroutines.DispatcherProvider
import com.yandex.messaging.internal.ChatInfo

class ChatsRepository(
    private val dispatchers: DispatcherProvider,
    private val appDatabase: AppDatabase2,
    private val businessAddresseeIdCalculator: BusinessAddresseeIdCalculator
) {

    private val membersDao = appDatabase.membersDao()
    private val messagesDao = appDatabase.messagesDao()

    /**
     * Business is checked first, so a business chat with a message reference still uses member
     * ids; a missing internal id or a missing stored message gives null.
     */
    suspend fun getAddresseeId(chat: ChatInfo): String? {
        return when {
            chat.isBusiness -> getBusinessAddresseeId(chat)
            chat.hasMessageRef() -> {
                val chatInternalId = chat.chatInternalId ?: return null
                val msgInternalId = chat.msgInternalId ?: return null
                messagesDao.getMessage(chatInternalId, msgInternalId)?.author
            }
            else -> chat.addresseeId
        }
    }

    suspend fun getBusinessAddresseeId(chat: ChatInfo): String? {
        val currentProfileId = chat.profileId ?: return null
        if (!chat.isBusiness) return null

        // Only the member lookup runs on the io dispatcher.
        val ids = withContext(dispatchers.io) {
            membersDao.getMemberIds(appDatabase.getChatInternalId(chat.chatId))
        }
        return businessAddresseeIdCalculator.calculate(ids, currentProfileId)
    }
}
