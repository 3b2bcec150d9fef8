/*
 * Maps a flow of ChatInfo to chat rights. Collecting it collects the upstream and sends every
 * ChatInfo through a new ChatRightsCollector.
 */
package com.yandex.messaging.internal.chat.info.settings.domain

import chatrights.ChatRights
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ChatRightsFlow(
    private val upstream: Flow<ChatInfo?>,
) : Flow<ChatRights?> {
    override suspend fun collect(collector: FlowCollector<ChatRights?>) {
        upstream.collect(ChatRightsCollector(collector))
    }
}
