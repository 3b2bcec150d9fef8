/*
 * Fetches chat participants for the chat held by persistentChat, either as a paged listing or as a
 * text search. Both paths turn the response into one flat list of BusinessItem. Along the way,
 * departments go into departmentCahe, groups into groupsCache and users into cacheStorage. When
 * the response carries no data, the result is an empty list and nothing is cached.
 */
package com.yandex.messaging.internal.authorized.chat

import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.ChatParticipantsData
import com.yandex.messaging.internal.entities.ChatParticipantsParams
import com.yandex.messaging.internal.entities.ChatParticipantsReducedParams
import com.yandex.messaging.internal.entities.ChatParticipantsSearchParams
import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.net.getChatParticipants
import com.yandex.messaging.internal.net.searchParticipants
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import caches.DepartmentCache
import caches.GroupsCache
import chats.PersistentChat

internal class ChatParticipantsApiController(
    private val apiCalls: AuthorizedApiCalls,
    private val persistentChat: PersistentChat,
    private val cacheStorage: MessengerCacheStorage,
    private val departmentCahe: DepartmentCache,
    private val groupsCache: GroupsCache
) {
    /**
     * The chat id comes from persistentChat, and the paging and filter fields are copied from
     * params. withExternalUsers is sent as withCollabExternalUsers.
     */
    suspend fun getParticipants(params: ChatParticipantsReducedParams): List<BusinessItem> {
        val result = apiCalls.getChatParticipants(ChatParticipantsParams(
            persistentChat.chatId,
            after = params.after,
            before = params.before,
            offset = params.offset,
            limit = params.limit,
            withGroups = params.withGroups,
            withDepartments = params.withDepartments,
            withCollabExternalUsers = params.withExternalUsers
        ))
        return result.data?.toBusinessItems() ?: emptyList()
    }

    suspend fun searchParticipants(query: String): List<BusinessItem> {
        // The search always asks for at most 100 participants.
        val params = ChatParticipantsSearchParams(
            persistentChat.chatId,
            query,
            100
        )
        val result = apiCalls.searchParticipants(params)
        return result.data?.toBusinessItems() ?: emptyList()
    }

    /**
     * Items come out in a fixed order: departments first, then groups, then users, each in
     * response order.
     */
    private fun ChatParticipantsData.toBusinessItems(): List<BusinessItem> {
        val items = mutableListOf<BusinessItem>()

        departments?.apply {
            // Each department is added to the cache before any department item is built.
            toList().forEach { departmentCahe.add(it) }
            forEach { items.add(BusinessItem.fromDepartment(it)) }
        }
        groups?.apply {
            toList().forEach { groupsCache.add(it) }
            forEach { items.add(BusinessItem.fromGroup(it)) }
        }

        // All users are written in one transaction, committed only after the loop. use closes it
        // even if a put throws.
        cacheStorage.beginTransaction().use { transaction ->
            users.forEach {
                transaction.putUser(it)
                // The list keeps only the userId, while the full user record is what goes into
                // cacheStorage.
                items.add(BusinessItem.User(it.userId))
            }
            transaction.commit()
        }
        return items
    }
}
