/*
 * Shows the remote party of a call: an avatar, a name, and a status line that moves from
 * connection and ringing text to a running duration. On y() it first binds from the constructor's
 * call params. If that is declined because the chat is neither saved messages nor a self chat, it
 * observes the chat's name and avatar instead. Either way it subscribes to call updates, which
 * rebind the user and drive the status text and the duration timer. E() closes both subscriptions
 * and stops the timer.
 */
package com.yandex.messaging.ui.calls

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import displaychat.AvatarLoader
import com.yandex.bricks.c_2
import com.yandex.images.ImageManager
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.SavedMessagesRequest
import com.yandex.messaging.calls.call.Call
import com.yandex.messaging.calls.call.exceptions.CallCreationException
import com.yandex.messaging.calls.call.exceptions.CallException
import com.yandex.messaging.calls.call.transport.CallTransport
import com.yandex.messaging.internal.ChatIds
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import androidx.camera.core.d_2
import audio.AudioDevice
import time.Clock
import callstatus.DurationTimer
import ru.yandex.mobile.gasstations.R
import callobservable.CallInfo
import callobservable.CallObservable
import java.util.concurrent.TimeUnit

/**
 * clock only feeds durationTimer.
 */
class CallRemoteUserBrick(
    clock: Clock,
    private val activity: Activity,
    private val chatRequest: ChatRequest,
    private val displayChatObservable: AvatarLoader,
    private val callObservable: CallObservable,
    private val callParams: CallParams?,
    private val imageManager: ImageManager
) : c_2(), CallObservable.Listener {

    /**
     * Created once during construction and returned by I0 on every call.
     */
    private val view: View = J0(activity, R.layout.msg_b_remote_user)
    private val avatarView: ImageView
    private val nameView: TextView
    private val statusView: TextView

    private var displayChatSubscription: AvatarLoader.Binding? = null
    private var callSubscription: AuthorizedComponent.Subscription? = null
    private var lastAvatarUrl: String? = null
    /**
     * Ticks every 1000 ms and passes the elapsed duration to updateDuration. It starts on
     * CONNECTING/CONNECTED and stops on end, on failure and in E.
     */
    private val durationTimer = DurationTimer(clock, 0, TimeUnit.SECONDS.toMillis(1), ::updateDuration)

    init {
        avatarView = view.findViewById<View>(R.id.calls_remote_user_avatar) as ImageView
        nameView = view.findViewById<View>(R.id.calls_remote_user_name) as TextView
        statusView = view.findViewById<View>(R.id.calls_status) as TextView
    }

    /**
     * Nulls both handles after closing them so a later y() can create new ones; stopping the timer
     * keeps ticks from writing into the status view.
     */
    override fun E() {
        super.E()
        displayChatSubscription?.close()
        displayChatSubscription = null
        callSubscription?.close()
        callSubscription = null
        durationTimer.stop()
    }

    override fun I0(): View {
        return view
    }

    /**
     * Returns false and leaves the views untouched unless the chat is saved messages or a self
     * chat; y() takes false as the cue to observe the chat instead. Otherwise it fills the views
     * from the params and returns true. Example: params with a user and a blank name get the
     * default name text.
     */
    fun bindRemoteUser(callParams: CallParams?): Boolean {
        if (chatRequest !is SavedMessagesRequest && !ChatIds.isSelfChat(chatRequest.chatId())) {
            return false
        }

        avatarView.setBackgroundResource(R.drawable.msg_bg_calls_icon)
        avatarView.clipToOutline = true
        avatarView.scaleType = ImageView.ScaleType.CENTER_CROP

        // Covers both null params and params without a user; both show the default device name and
        // stub.
        if (callParams?.user == null) {
            nameView.setText(R.string.call_device_name_default)
            avatarView.setImageResource(R.drawable.msg_ic_calls_device_stub)
            return true
        }

        // Loads only when the URL differs from the last one, so repeated info updates don't reload
        // the image. The stub is set first so the old avatar isn't shown while loading, and a null
        // URL shows just the stub.
        callParams.avatarUrl?.let { avatarUrl ->
            if (lastAvatarUrl != avatarUrl) {
                avatarView.setImageResource(R.drawable.msg_ic_calls_device_stub)
                imageManager.a(avatarUrl)
                    .p(R.drawable.msg_ic_calls_device_stub)
                    .a(avatarView)
            }
        } ?: avatarView.setImageResource(R.drawable.msg_ic_calls_device_stub)
        // Stored even when null, so any later non-null URL counts as new and gets loaded.
        lastAvatarUrl = callParams.avatarUrl

        callParams.name?.takeIf { it.isNotBlank() }?.let {
            nameView.text = it
        } ?: nameView.setText(R.string.call_device_name_default)
        return true
    }

    override fun onCallReset() {
    }

    /**
     * Rebinds on every update; in other chats bindRemoteUser returns false at once and the
     * observed chat name and avatar stay.
     */
    override fun onCallInfoChanged(callInfo: CallInfo) {
        bindRemoteUser(callInfo.callParams)
        when (callInfo.status) {
            Call.Status.NEW -> statusView.setText(R.string.call_connection_check)
            Call.Status.DIALING,
            Call.Status.RINGING -> {
                when {
                    callInfo.direction == Call.Direction.OUTGOING -> R.string.call_outgoing
                    callInfo.callParams.callType == CallType.VIDEO -> R.string.call_incoming_video
                    else -> R.string.call_incoming_audio
                }.let(statusView::setText)
            }
            // Restarts the timer from the call's start date while connecting or connected, so
            // later ticks replace the status with the duration; it does nothing without a start
            // date.
            Call.Status.CONNECTING,
            Call.Status.CONNECTED -> callInfo.startDate?.let(durationTimer::start)
            else -> Unit
        }
    }

    override fun onCallDeclined() {
        statusView.setText(R.string.call_declined)
    }

    override fun onAudioDeviceChanged(oldDevice: AudioDevice, activeDevice: AudioDevice) {
    }

    override fun onIncomingCall(chatRequest: ChatRequest, callInfo: CallInfo) {
    }

    override fun onActiveCall(chatRequest: ChatRequest, callInfo: CallInfo) {
    }

    override fun onCallEnded(callGuid: String, fatal: Boolean, callType: CallType) {
        durationTimer.stop()
    }

    /**
     * Only creation failures with the privacy or timeout codes change the text, and the privacy
     * code also shows a toast. The timer stops for every failure.
     */
    override fun onCallFailed(exception: CallException) {
        if (exception is CallCreationException) {
            when (exception.errorCode) {
                CallTransport.ErrorCode.BLOCKED_BY_PRIVACY_SETTINGS -> {
                    statusView.setText(R.string.call_rejected_by_privacy_restriction)
                    Toast.makeText(
                        activity,
                        R.string.call_rejected_by_privacy_restriction,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
                CallTransport.ErrorCode.TIMEOUT -> statusView.setText(R.string.call_failed)
                else -> Unit
            }
        }
        durationTimer.stop()
    }

    override fun onCallRequested(chatRequest: ChatRequest) {
    }

    override fun y() {
        super.y()
        d_2.l()
        // Fallback for chats that aren't saved messages or self chats: the observed chat name and
        // avatar fill the views.
        if (!bindRemoteUser(callParams)) {
            displayChatSubscription = displayChatObservable.observe(chatRequest) { name, avatar ->
                nameView.text = name
                avatarView.setImageDrawable(avatar)
            } as AvatarLoader.Binding
        }
        // Both handles are kept so E() can close them.
        callSubscription = callObservable.subscribe(this, chatRequest) as AuthorizedComponent.Subscription
    }

    /**
     * Timer callback; the raw duration is formatted by DurationFormatter before display.
     */
    private fun updateDuration(duration: Long) {
        d_2.l()
        statusView.text = DurationFormatter.format(duration)
    }
}
