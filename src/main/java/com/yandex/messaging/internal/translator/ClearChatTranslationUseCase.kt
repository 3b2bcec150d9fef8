/*
 * Clears the stored message translations for one chat. It finds the chat's persistent id through
 * the chat scope bridge, then deletes that chat's translation rows and records a null translation
 * change inside one cache transaction.
 */
package com.yandex.messaging.internal.translator

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.authorized.chat.ChatScopeBridge
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.profile.ProfileCoroutineScope
import kotlinx.coroutines.launch
import usecase.SuspendAction

class ClearChatTranslationUseCase(
    private val chatScopeBridge: ChatScopeBridge,
    private val cacheStorage: MessengerCacheStorage,
    private val profileCoroutineScope: ProfileCoroutineScope
) : SuspendAction<ChatRequest> {
    override suspend fun execute(request: ChatRequest) {
        // The work is launched in the profile scope, so execute returns before the deletion
        // finishes, and cancelling the caller does not cancel the clearing.
        profileCoroutineScope.launch {
            val persistentChat = chatScopeBridge.chatComponent(request).persistentChat
            cacheStorage.doWithTransaction {
                resolver.database.translations().deleteTranslations(persistentChat.chatId)
                val chatTranslations = changesCollector.chatTranslations
                // A null value is stored under the chat id in the collected translation changes,
                // in the same transaction as the row deletion.
                chatTranslations.value.put(persistentChat.chatId, null)
            }
        }
    }
}
