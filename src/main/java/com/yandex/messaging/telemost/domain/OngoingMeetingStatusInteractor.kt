/*
 * Reports whether a call is in progress and streams the ongoing meeting status for a chat by
 * pairing meeting data with call status. hasOngoingMeeting also starts a meetings prefetch before
 * it checks the current call.
 */
package com.yandex.messaging.telemost.domain

import com.yandex.messaging.ChatRequest
import com.yandex.messaging.ui.calls.CallStatusInteractor
import com.yandex.messaging.domain.personal.MeetingsApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import lb0.OngoingMeetingStatus

internal class OngoingMeetingStatusInteractor(
    private val meetingsInteractor: MeetingsApi.MeetingsInteractor,
    private val callStatusInteractor: CallStatusInteractor
) {
    fun hasOngoingMeeting(): Boolean {
        meetingsInteractor.prefetch()
        return callStatusInteractor.currentCall != null
    }

    /**
     * Emits a new status whenever either source emits, once both have emitted at least once.
     */
    fun getOngoingMeetingStatus(params: ChatRequest): Flow<OngoingMeetingStatus> =
        combine(
            meetingsInteractor.observe(params),
            callStatusInteractor.statusFlow,
            ::OngoingMeetingStatus
        )
}
