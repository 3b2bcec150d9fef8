/*
 * Displays the remote party's call view and a running call duration for one chat. Attach
 * subscribes to the avatar loader and to CallObservable with this brick as listener. Call info
 * updates start the duration timer from the call's start time, and finishing or failing the call
 * cancels it. Detach closes both subscriptions and stops the timer; the other listener callbacks
 * do nothing.
 */
package com.yandex.messaging.ui.calls

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import audio.AudioDevice
import callobserver.CallInfo
import callobserver.CallObservable
import callui.Timer
import chatdisplay.AvatarLoader
import time.Clock
import com.yandex.bricks.Brick
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.calls.call.exceptions.CallException
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.entities.message.calls.CallType
import ru.yandex.mobile.gasstations.R
import java.util.concurrent.TimeUnit

class CallInfoBrick(
    activity: Activity,
    clock: Clock,
    private val chatRequest: ChatRequest,
    private val displayChatObservable: AvatarLoader,
    private val callObservable: CallObservable
) : Brick(), CallObservable.Listener {
    private val root: View = inflate<View>(activity, R.layout.msg_b_call_information)
    private val avatarView: ImageView = root.findViewById(R.id.calls_remote_user_avatar)
    private val nameView: TextView = root.findViewById(R.id.calls_remote_user_name)
    private val durationView: TextView = root.findViewById(R.id.calls_duration)
    /**
     * On each tick the value passed to the lambda is formatted with CallDurationFormatter and
     * written to the duration view.
     */
    private val durationTimer = Timer(clock, 0, TimeUnit.SECONDS.toMillis(1)) {
        androidx.camera.core.d_2.l()
        durationView.text = CallDurationFormatter.format(it)
    }

    private var displayChatSubscription: AvatarLoader.Subscription? = null
    private var callSubscription: AuthorizedComponent.CallInfoSubscription? = null

    /**
     * The null-safe closes let detach run even if nothing was subscribed, and clearing the fields
     * keeps a later detach from closing them again.
     */
    override fun onBrickDetach() {
        super.onBrickDetach()
        displayChatSubscription?.close()
        displayChatSubscription = null
        callSubscription?.close()
        callSubscription = null
        durationTimer.cancel()
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        androidx.camera.core.d_2.l()
        displayChatSubscription = displayChatObservable.subscribe(
            chatRequest,
            R.dimen.avatar_size_48
        ) { }
        callSubscription = callObservable.subscribe(this, chatRequest)
    }

    override fun getView() = root

    override fun onCallInfoChanged(callInfo: CallInfo) {
        // Call info without a start time leaves the timer untouched; each update that has one
        // calls start again with that time.
        callInfo.startTime?.let { durationTimer.start(it) }
    }

    override fun onCallFinished(callGuid: String, isVideo: Boolean, callType: CallType) {
        durationTimer.cancel()
    }

    override fun onAudioDeviceChanged(previous: AudioDevice?, current: AudioDevice?) = Unit

    override fun onNoCall(chatRequest: ChatRequest) = Unit

    override fun onOutgoingCall(chatRequest: ChatRequest, callInfo: CallInfo) = Unit

    override fun onIncomingCall(chatRequest: ChatRequest, callInfo: CallInfo) = Unit

    override fun onCallUpdated() = Unit

    override fun onCallStateChanged() = Unit

    /**
     * A failed call stops the duration display just as a finished one does.
     */
    override fun onCallFailed(exception: CallException) {
        durationTimer.cancel()
    }

}
