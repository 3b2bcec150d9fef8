/*
 * Holds one nullable call status, made of a chat, a state and an avatar, in a StateFlow that the
 * UI can observe. The listener and the profile-removal hook are registered from a coroutine after
 * construction. A requested call sets Cleared, and an active call sets Initial only if nothing is
 * held. A known start date moves the status to Started. Failure, decline, reset, end and profile
 * removal set it to null. The chat avatar loads asynchronously and is merged only while the status
 * still belongs to the same chat.
 */
package com.yandex.messaging.ui.calls

import android.graphics.Bitmap
import disposable.Disposable
import androidx.camera.core.d_2
import displaychat.AvatarLoader
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.calls.call.exceptions.CallException
import com.yandex.messaging.internal.authorized.ProfileRemovedDispatcher
import com.yandex.messaging.internal.entities.message.calls.CallType
import com.yandex.messaging.profile.ProfileCoroutineScope
import callstatus.AvatarCallback
import callstatus.CallStatusInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import coroutines.DispatcherProvider
import audio.AudioDevice
import ru.yandex.mobile.gasstations.R
import callobservable.CallHolder
import callobservable.CallInfo
import callobservable.CallObservable
import callobservable.CallsListenerAdapter

class CallStatusInteractor(
    profileRemovedDispatcher: ProfileRemovedDispatcher,
    callsObservable: CallObservable,
    private val displayChatObservable: AvatarLoader,
    callHolder: CallHolder,
    dispatchers: DispatcherProvider,
    profileCoroutineScope: ProfileCoroutineScope
) {
    /**
     * null means no call status to show; every write goes through setState.
     */
    private val callInfoFlow =
        MutableStateFlow<CallStatusInfo?>(null)

    private var callsSubscription: Disposable? = null
    private var chatSubscription: AvatarLoader.ChatBinding? = null

    /**
     * Registration waits until the profile coroutine runs on the launch context, so callbacks
     * can't arrive before then.
     */
    init {
        profileCoroutineScope.launch(dispatchers.launchContext) {
            d_2.l()
            callsSubscription = callsObservable.observers.add(
                CallsListenerAdapter(callsObservable.handler, CallInfoListener())
            )
            profileRemovedDispatcher.addListener {
                clearStatus()
            }
        }
    }

    /**
     * Read-only view of callInfoFlow for observers.
     */
    val statusFlow: StateFlow<CallStatusInfo?> = callInfoFlow

    inner class CallInfoListener : CallObservable.Listener {
        override fun onActiveCall(chatRequest: ChatRequest, callInfo: CallInfo) {
            // Keeps any status set by onCallRequested and creates one only when none is held.
            if (getState() == null) {
                observeChat(chatRequest, CallStatusState.Initial)
            }
            applyCallInfo(callInfo)
        }

        /**
         * Always starts a fresh status for the requested chat, which drops any avatar and replaces
         * the previous chat binding.
         */
        override fun onCallRequested(chatRequest: ChatRequest) {
            observeChat(chatRequest, CallStatusState.Cleared)
        }

        override fun onIncomingCall(chatRequest: ChatRequest, callInfo: CallInfo) = Unit

        override fun onAudioDeviceChanged(oldDevice: AudioDevice, newDevice: AudioDevice) = Unit

        override fun onCallInfoChanged(callInfo: CallInfo) {
            applyCallInfo(callInfo)
        }

        override fun onCallFailed(exception: CallException) {
            clearStatus()
        }

        override fun onCallDeclined() {
            clearStatus()
        }

        override fun onCallReset() {
            clearStatus()
        }

        override fun onCallEnded(callGuid: String, fatal: Boolean, callType: CallType) {
            clearStatus()
        }
    }

    /**
     * Does nothing without a start date or a current status. Example: an Initial status plus an
     * info with startDate becomes Started(startDate), and the copy keeps chat and avatar.
     */
    private fun applyCallInfo(callInfo: CallInfo) {
        val startDate = callInfo.startDate ?: return
        val currentState = getState() ?: return
        setState(currentState.copy(state = CallStatusState.Started(startDate)))
    }

    /**
     * Sets the status before subscribing so an avatar callback finds the matching chat. It closes
     * the previous binding so only one chat feeds avatars.
     */
    fun observeChat(chatRequest: ChatRequest, initialState: CallStatusState) {
        setState(CallStatusInfo(initialState, chatRequest, null, null))
        chatSubscription?.close()
        chatSubscription = displayChatObservable.observeWithAvatar(
            chatRequest,
            R.dimen.avatar_size_48,
            object : AvatarCallback {
                override fun onAvatarLoaded(bitmap: Bitmap) {
                    // Drops the bitmap if the status was cleared or now belongs to another chat.
                    val currentState = getState()?.takeIf { it.chatRequest == chatRequest } ?: return
                    setState(currentState.copy(avatar = bitmap))
                }
            }
        ) as AvatarLoader.ChatBinding
    }

    /**
     * Nulls the status first, then stops further avatar callbacks for the old chat.
     */
    private fun clearStatus() {
        setState(null)
        chatSubscription?.close()
    }

    fun getState(): CallStatusInfo? = callInfoFlow.value

    fun setState(state: CallStatusInfo?) {
        callInfoFlow.value = state
    }
}
