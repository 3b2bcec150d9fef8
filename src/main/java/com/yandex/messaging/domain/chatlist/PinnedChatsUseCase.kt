package com.yandex.messaging.domain.chatlist

import com.yandex.messaging.profile.Profile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pinnedchats.PinnedChatItem

/** The user's pinned chats as the cache holds them, in their order. */
class PinnedChatsUseCase(private val profile: Profile) {
    fun execute(params: Unit): Flow<List<PinnedChatItem>> =
        flow { emit(profile.cacheStorage().database.pinnedChatsDao().getPinnedChats()) }.flowOn(Dispatchers.IO)
}
