/*
 * Re-emits every value of the user component's pinned chats repository state flow into the
 * collector, suspending while collecting.
 */
package com.yandex.messaging.internal.view.chat

import com.yandex.messaging.internal.authorized.UserComponent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun emitPinnedChats(
    flow: FlowCollector<Any?>,
    it: UserComponent,
) {
    flow.emitAll(it.pinnedChatsRepository().stateFlow)
}
