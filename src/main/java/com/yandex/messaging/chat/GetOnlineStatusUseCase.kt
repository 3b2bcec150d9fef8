package com.yandex.messaging.chat

import chatstate.GetPersistentChatUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** The presence of the user of a one-to-one chat. The messenger server here tells no presence. */
class GetOnlineStatusUseCase {

    class OnlineStatus(val isOnline: Boolean, val lastSeenTime: Long)

    fun observe(chat: GetPersistentChatUseCase.PersistentChat): Flow<OnlineStatus> = emptyFlow()
}
