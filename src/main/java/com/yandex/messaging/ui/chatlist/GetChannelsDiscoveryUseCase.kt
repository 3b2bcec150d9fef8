package com.yandex.messaging.ui.chatlist

import com.yandex.messaging.internal.entities.ChatData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/** The chats and channels recommended to the user, with the id of the request that found them: the server recommends none. */
class GetChannelsDiscoveryUseCase {
    class Discovery(val recentChats: Array<ChatData>, val requestId: String?)

    operator fun invoke(params: Unit): Flow<Discovery> = emptyFlow()
}
