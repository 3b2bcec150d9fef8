package com.yandex.messaging.domain.chat

import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import participants.ParticipantsProvider

/**
 * Maps each chat info of the upstream flow to its participants count.
 */
internal class ParticipantsCountFlow(
    private val upstream: Flow<ChatInfo>,
    private val participantsProvider: ParticipantsProvider
) : Flow<Int> {

    /**
     * Each collect subscribes to upstream anew and emits one count per chat info, in upstream
     * order.
     */
    override suspend fun collect(collector: FlowCollector<Int>) =
        upstream.collect(ParticipantsCountCollector(collector, participantsProvider))
}
