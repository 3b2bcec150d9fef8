/*
 * Sends a chat's new organization id to the server and, only on Success, saves the returned chat
 * into the local cache. Before the call, ErrorLogger.assertTrue checks that the id is already
 * among the chat's cached organizations; the result is returned as is.
 */
package com.yandex.messaging.domain.chat

import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.network.ChatApiCalls
import logging.ErrorLogger
import persistence.PersistentChat

internal class ChatOrganizationController(
    private val chatApiCalls: ChatApiCalls,
    private val persistentChat: PersistentChat,
    private val cacheStorage: MessengerCacheStorage
) {

    suspend fun updateOrganization(orgId: Long): UpdateOrganizationResult {
        val organizations: Collection<Long> = cacheStorage.getChatOrganizations(persistentChat)
        ErrorLogger.assertTrue(null,  organizations.contains(orgId))
        val result = chatApiCalls.updateChatOrganizations(
            UpdateChatOrganizationsParams(persistentChat.chatId, orgId)
        )
        if (result is UpdateOrganizationResult.Success) {
            // use closes the transaction even when saveChat or commit throws, so the chat is saved
            // only once commit runs.
            cacheStorage.beginTransaction().use {
                it.saveChat(result.chat)
                it.commit()
            }
        }
        return result
    }
}
