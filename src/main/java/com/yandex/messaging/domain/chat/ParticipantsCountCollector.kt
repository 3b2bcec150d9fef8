/*
 * Adapts a downstream Int collector so that each upstream chat value becomes one count. It emits
 * membersCount when CallPermissionUtils reports the provider config disabled and the chat lacks
 * showFullCount, and participantsCount otherwise.
 */
package com.yandex.messaging.domain.chat

import com.yandex.messaging.internal.ChatInfo
import calls.CallPermissionUtils
import kotlinx.coroutines.flow.FlowCollector
import participants.ParticipantsProvider

internal class ParticipantsCountCollector<T>(
    private val collector: FlowCollector<Int>,
    private val participantsProvider: ParticipantsProvider,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // T is unchecked, so a value that is not a ChatInfo throws ClassCastException.
        val chatInfo = (value as ChatInfo)
        val isFullParticipantsProvider = participantsProvider.config
        val showTerminatedParticipants = !CallPermissionUtils.isEnabled(isFullParticipantsProvider) && !chatInfo.showFullCount
        collector.emit(if (showTerminatedParticipants) chatInfo.membersCount else chatInfo.participantsCount)
    }
}
