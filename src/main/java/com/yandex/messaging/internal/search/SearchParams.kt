package com.yandex.messaging.internal.search

import com.yandex.messaging.internal.backendconfig.BackendConfigProvider
import searchfilter.FilterUser
import searchfilter.SearchFilter
import storageentities.ChatData

/**
 * What the sharing screen looks for: the [query], and which chats and people may take what is shared; a chat whose
 * user is blacklisted takes nothing.
 */
class SearchParams(
    val query: String,
    val hasVoiceMessageToForward: Boolean,
    val mergePersonalRequested: Boolean,
    val backendConfig: BackendConfigProvider,
    val hasRestrictions: Boolean,
) : SearchFilter {
    override fun acceptsChat(chat: ChatData) = !chat.isBlacklisted

    override fun acceptsUser(user: FilterUser) = true
}
