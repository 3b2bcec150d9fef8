/*
 * Serves screens that show or end an ongoing meeting. The status is a live pairing of meeting info
 * and call status, and leaving also posts a chat action and unsubscribes the current call's chat.
 */
package com.yandex.messaging.telemost.domain

import actionrunnables.ChatActionRunnable
import callholder.CallHolder
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.actions.Actions
import com.yandex.messaging.ui.calls.CallStatusInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import meetings.MeetingsApi
import meetingstatus.ChatSettingsState

class OngoingMeetingInteractor(
    private val meetingsInteractor: MeetingsApi.Interactor,
    private val callStatusInteractor: CallStatusInteractor,
    private val actions: Actions,
    private val callHolder: CallHolder
) {

    /**
     * The result depends only on callStatusInteractor.state; the refresh is just started here as a
     * side effect.
     */
    fun hasOngoingMeeting(): Boolean {
        meetingsInteractor.refreshMeetings()
        return callStatusInteractor.state != null
    }

    fun getOngoingMeetingStatus(params: ChatRequest): Flow<ChatSettingsState> {
        val meetingInfoFlow = meetingsInteractor.observeMeeting(params)
        val callStatusFlow = callStatusInteractor.statusFlow
        // combine emits only after both flows have produced a value, and then again on each new
        // value from either one.
        return combine(meetingInfoFlow, callStatusFlow, ::ChatSettingsState)
    }

    fun getCurrentChatRequest(): ChatRequest? =
        callHolder.currentCall.value?.details?.chatRequest

    fun leaveMeeting() {
        meetingsInteractor.leaveMeeting()
        // The current call is read after leaveMeeting, and again for the unsubscribe. Each step
        // runs only if a call with a chat request is still held at that moment.
        getCurrentChatRequest()?.let {
            actions.logicHandlerLazy.get().post(ChatActionRunnable(actions, it))
        }
        getCurrentChatRequest()?.let { actions.unsubscribeChat(it) }
    }
}
