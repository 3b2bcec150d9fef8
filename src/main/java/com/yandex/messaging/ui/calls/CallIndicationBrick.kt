/*
 * Shows a compact banner for the current call from CallStatusInteractor's status flow. It is
 * hidden when there is no call; otherwise it shows the title and a status line that is empty while
 * ringing, an outgoing-call label, or a live duration once connected. Tapping the banner calls
 * makeCall for the last seen chat, and the action button opens the call screen. A separate job
 * keeps the duration text updated; it is replaced on each Connected status and cancelled on
 * detach.
 */
package com.yandex.messaging.ui.calls

import android.app.Activity
import android.view.View
import brickbase.BrickBase
import calling.MakeCallDelegate
import callui.CallTimer
import callui.CommunicationFullScreenInfoBinding
import com.yandex.dsl.views.onClick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.actions.Actions
import durations.CallDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import layouts.ScreenUi
import ru.yandex.mobile.gasstations.R
import java.util.Date

class CallIndicationBrick(
    internal val callUi: CommunicationFullScreenInfoBinding,
    private val activity: Activity,
    private val callTimer: CallTimer,
    actions: Actions,
    private val makeCallDelegate: MakeCallDelegate,
    private val callStatusInteractor: CallStatusInteractor
) : BrickBase() {

    /**
     * Taken from the latest non-null status and not cleared by a null one; until the first status
     * arrives, taps on the container do nothing.
     */
    private var chatRequest: ChatRequest? = null
    private var listenJob: Job? = null
    init {
        callUi.actionButton.setOnClickListener {
            actions.openCallScreen()
        }
        callUi.container.onClick {
            chatRequest?.let { chatRequest ->
                makeCallDelegate.makeCall(
                    chatRequest
                )
            }
        }
    }

    override fun onBrickDetach() {
        super.onBrickDetach()
        listenJob?.cancel()
        listenJob = null
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        // The banner starts hidden and blank until the flow emits.
        callUi.titleView.text = ""
        callUi.statusView.text = ""
        callUi.container.setVisibility(View.GONE)

        brickScope.launch {
            callStatusInteractor.statusFlow.collect { status ->
                if (status == null) {
                    callUi.titleView.text = ""
                    callUi.statusView.text = ""
                    callUi.container.setVisibility(View.GONE)
                    callTimer.startDate = null
                } else {
                    chatRequest = status.chatRequest
                    callUi.titleView.text = status.title
                    callUi.statusView.text = when (val state = status.state) {
                        is CallState.Connected -> {
                            val durationFlow = flow<CallDuration> {
                                collectCallDuration(callTimer)
                            }.flowOn(callTimer.dispatchers.background)

                            // Uses the state's date when known, otherwise now, and is set before
                            // the first reading below so that reading counts from this start.
                            callTimer.startDate = state.date ?: Date()
                            // Cancelling the previous job keeps a single collector writing the
                            // status view when Connected repeats.
                            listenJob?.cancel()
                            listenJob = brickScope.launch {
                                durationFlow.collect(CallDurationCollector(this@CallIndicationBrick))
                            }
                            // Shown at once; the job then overwrites it on each duration emission
                            // through CallDurationCollector.
                            callTimer.currentDuration().toTimeString()
                        }
                        CallState.Ringing -> ""
                        CallState.Outgoing -> activity.resources.getString(R.string.chat_outgoing_call)
                    }
                    callUi.container.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    override fun getUi(): ScreenUi = callUi
}
