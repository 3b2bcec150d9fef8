/*
 * Drives the full-screen call screen. It inflates the call layout, wires each button to
 * CallActions or CallNavigation, and shows or hides controls through ControlsVisibility as call
 * events arrive. onCreate subscribes the local and remote video views, and the brick itself, to
 * CallsObservable, and the listener callbacks then update the accept button, the mic and
 * audio-route buttons and the incoming/ongoing groups. Starting, accepting and declining a call
 * first check permissions through CallPermissionLogic; when permissions are missing they request
 * them, and the grant callbacks call back in, chosen by callAction and declineOnCameraGrant.
 * onDetach closes the subscriptions, cancels the timer and any pending exit, and releases the
 * video views.
 */
package com.yandex.messaging.ui.calls

import actiontasks.DeclineCallRunnable
import actiontasks.StartCallRunnable
import actiontasks.StartOutgoingCallRunnable
import android.app.Activity
import android.app.PictureInPictureParams
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.camera.core.d_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import audio.AudioRoute
import callscreen.CallActions
import callscreen.CallNavigation
import callscreen.CallViewUtils
import callscreen.ControlsTimer
import callscreen.ControlsVisibility
import callscreen.PictureInPictureHelper
import callstate.CallInfo
import callstate.CallViewListener
import callstate.CallViewRequest
import callstate.CallsObservable
import time.Clock
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.alicekit.core.permissions.PermissionManager
import com.yandex.alicekit.core.views.BackHandlingFrameLayout
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlot
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.MessagingFlags
import com.yandex.messaging.calls.CallAction
import com.yandex.messaging.calls.call.exceptions.CallException
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.entities.message.calls.CallParams
import com.yandex.messaging.internal.entities.message.calls.CallType
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.telemost.domain.OngoingMeetingInteractor
import com.yandex.rtc.media.views.ScalingType
import com.yandex.rtc.media.views.TextureVideoView
import drawables.ContextDrawables
import experiments.ExperimentConfig
import intents.CallBundles
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R
import videosink.VideoSink
import videoview.AudioDevice
import videoview.VideoRendererView
import videoview.VideoRendererViewImpl
import java.util.concurrent.TimeUnit

/**
 * callAction is mutable: acceptIncomingCall sets it to ACCEPT_INCOMING, and resetCallAction sets
 * it to NONE. callParams may be null, and then the initial camera-button setup in init is skipped.
 */
class CallBrick(
        private val activity: Activity,
        clock: Clock,
        permissionManager: PermissionManager,
        experimentConfig: ExperimentConfig,
        private val chatRequest: ChatRequest,
        private val callsObservable: CallsObservable,
        private val navigationDelegate: CallNavigation,
        private val callRemoteUserBrick: CallRemoteUserBrick,
        private val callInfoBrick: CallInfoBrick,
        private val callActions: CallActions,
        private val callParams: CallParams?,
        private var callAction: CallAction,
        private val ongoingMeetingInteractor: OngoingMeetingInteractor
) : Brick(), CallsObservable.Listener {

    /**
     * Set true by onVideoStarted of both the local and the remote listener, and never cleared
     * here. onCallEnded ORs it with the call type, so feedback is treated as a video call if video
     * ever played.
     */
    private var remoteVideoActive = false
    /**
     * Set true when remote video starts and false when it stops. Both the auto-hide timer and
     * enterPictureInPicture require it to be true.
     */
    private var placeholderVisible = false
    /**
     * Set by onCallReconnecting and onCallFailed and never cleared here. When it is set,
     * onCallEnded closes the screen after a 1000 ms delay instead of at once.
     */
    private var retryPending = false
    /**
     * All three subscriptions are created in onCreate and closed and nulled in onDetach.
     */
    private var callInfoSubscription: AuthorizedComponent.Subscription? = null
    private var localViewSubscription: AuthorizedComponent.Subscription? = null
    private var remoteViewSubscription: AuthorizedComponent.Subscription? = null
    /**
     * Latest CallInfo from onCallInfoChanged. While it is null, the audio-route click listener
     * only restarts the timer.
     */
    private var currentCallInfo: CallInfo? = null
    private val cameraStateListener: CallViewListener
    private val callStateListener: CallViewListener
    private val pictureInPictureHelper = PictureInPictureHelper(activity)
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted with 2000 ms by onCallFailed or 1000 ms by onCallEnded. onCallEnded first removes
     * every pending callback, so a failure's delayed close is replaced, and onDetach removes it so
     * no close fires after detach.
     */
    private val delayedExitRunnable = Runnable {
        navigationDelegate.close()
    }
    /** Whether the pending camera request came from the decline button rather than the camera button. */
    private var declineOnCameraGrant = false
    /**
     * The callbacks re-enter this brick once CallPermissionLogic reports a permission result.
     */
    private val permissionLogic: CallPermissionLogic = CallPermissionLogic(activity, permissionManager, object : CallPermissionLogic.PermissionCallback {
        override fun startCall(params: CallParams) {
            // Resumes whichever action was waiting for permissions. acceptIncomingCall sets
            // ACCEPT_INCOMING before requesting, so a grant routes back to it; with NONE nothing
            // happens.
            when (callAction) {
                CallAction.MAKE_OUTGOING -> {
                    startOutgoingCall(params)
                }
                CallAction.ACCEPT_INCOMING -> {
                    acceptIncomingCall(params)
                }
                else -> {
                }
            }
        }

        // Rejecting the call permissions ends the screen, since neither call action can proceed
        // without them.
        override fun onPermissionsRejected() {
            navigationDelegate.close()
        }

        // The camera permission grant retries the decline or turns the camera on, whichever asked.
        override fun onCameraPermissionGranted() {
            if (declineOnCameraGrant) declineIncomingCall() else callActions.enableCamera()
        }
    })
    /**
     * The 10-second timeout is 10000 ms. handleTimerTick hides controlsLayout when it fires, and
     * restarts only happen through restartControlsTimer or the remote onVideoStarted.
     */
    private val controlsTimer = ControlsTimer(clock, null, TimeUnit.SECONDS.toMillis(10), ::handleTimerTick)
    /**
     * These views are found in R.layout.msg_b_call during init, except remoteVideoContainer, which
     * is created in code.
     */
    private val rootLayout: BackHandlingFrameLayout
    private val controlsLayout: ConstraintLayout
    private val remoteVideoContainer: FrameLayout
    private val localVideoView: TextureVideoView
    private val noVideoPlaceholder: View
    private val switchCameraButton: Button
    private val enableCameraButton: Button
    private val disableCameraButton: Button
    private val muteMicButton: Button
    private val unmuteMicButton: Button
    private val earpieceButton: Button
    private val speakerButton: Button
    private val bluetoothButton: Button
    private val headphonesButton: Button
    private val ongoingCallGroup: Group
    private val incomingCallGroup: Group
    private val acceptButton: FloatingActionButton
    private val controlsVisibility: ControlsVisibility

    override fun getView(): View {
        return rootLayout
    }

    init {
        d_2.l()
        // Routes the hardware volume keys to the voice-call stream while this activity is in
        // front.
        activity.volumeControlStream = AudioManager.STREAM_VOICE_CALL

        // A tap anywhere on the root brings the controls back and restarts the auto-hide
        // countdown.
        rootLayout = inflate<BackHandlingFrameLayout>(activity, R.layout.msg_b_call).apply {
            setOnBackClickListener {
                navigationDelegate.close()
            }
            setOnClickListener {
                controlsLayout.visibility = View.VISIBLE
                restartControlsTimer()
            }
        }
        // The child bricks are attached into their slots here, so their views (noVideoView,
        // contentView) exist before ControlsVisibility is built below.
        controlsLayout = rootLayout.findViewById<ConstraintLayout>(R.id.calls_controls).also {
            callRemoteUserBrick.attachToSlot(rootLayout.findViewById<BrickSlot>(R.id.calls_remote_user_slot))
            callInfoBrick.attachToSlot(rootLayout.findViewById<BrickSlot>(R.id.calls_information_slot))
        }

        // The experiment flag picks the renderer. Both branches produce a FrameLayout that is
        // later used as a VideoSink and as a VideoRendererView.
        remoteVideoContainer = if (experimentConfig.isEnabled(MessagingFlags.CALLS_TEXTURE_VIDEO_VIEW)) {
            TextureVideoView(activity, null)
        } else {
            VideoRendererViewImpl(activity)
        }
        // Index 0 puts the remote video behind every inflated child, so the controls draw on top
        // of it. It is centered at wrap_content size.
        rootLayout.addView(
                remoteVideoContainer,
                0,
                FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
        )

        localVideoView = rootLayout.findViewById(R.id.calls_local_video_view)
        noVideoPlaceholder = rootLayout.findViewById(R.id.calls_no_video_placeholder)
        // Decline goes through declineIncomingCall, which needs the camera permission before it
        // posts the decline.
        rootLayout.findViewById<View>(R.id.calls_decline).setOnClickListener {
            declineIncomingCall()
        }
        rootLayout.findViewById<View>(R.id.calls_send_message).setOnClickListener {
            navigationDelegate.close()
        }
        // Hangup only asks CallActions. The screen closes later, when onCallEnded or onCallClosed
        // arrives.
        rootLayout.findViewById<View>(R.id.calls_hangup).setOnClickListener {
            callActions.hangup()
        }

        switchCameraButton = rootLayout.findViewById(R.id.calls_switch_camera_button)
        switchCameraButton.setOnClickListener {
            callActions.switchActiveCamera()
            restartControlsTimer()
        }

        enableCameraButton = rootLayout.findViewById(R.id.calls_enable_camera)
        enableCameraButton.setOnClickListener {
            // Without the permission this only requests it. The grant callback then turns the
            // camera on.
            if (permissionLogic.permissionManager.arePermissionsGranted(permissionLogic.cameraRequest)) {
                callActions.enableCamera()
            } else {
                // Clearing the flag makes a later camera grant enable the camera instead of
                // declining the call.
                declineOnCameraGrant = false
                permissionLogic.permissionManager.requestPermissions(permissionLogic.cameraRequest)
            }

            restartControlsTimer()
        }

        // Its click listener is set further down, after the initial camera-button visibility is
        // decided.
        disableCameraButton = rootLayout.findViewById(R.id.calls_disable_camera)

        muteMicButton = rootLayout.findViewById(R.id.calls_mute_microphone)
        muteMicButton.setOnClickListener {
            callActions.muteMic()
            restartControlsTimer()
        }

        unmuteMicButton = rootLayout.findViewById(R.id.calls_unmute_microphone)
        unmuteMicButton.setOnClickListener {
            callActions.unmuteMic()
            restartControlsTimer()
        }

        // Shared by the four route buttons. With more than two routes it opens a picker sheet;
        // otherwise the button's id picks the route. For example, with routes [Earpiece, Speaker]
        // a speaker tap selects Speaker. With [Earpiece, Speaker, Bluetooth], any route button
        // opens the sheet with three rows visible.
        val onAudioDeviceClickListener: (View) -> Unit = { view ->
            val callInfo = currentCallInfo
            if (callInfo != null) {
                if (callInfo.audioDevices.size > 2) {
                    // More than two routes: let the user pick one in a bottom sheet
                    val dialog = BottomSheetDialog(
                            activity,
                            R.style.Messaging_Theme_BottomSheetDialog
                    )
                    dialog.setCancelable(true)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setContentView(R.layout.msg_d_call_audio_device_selector)
                    // The non-null assertions require msg_d_call_audio_device_selector to contain
                    // all four ids, or opening the sheet throws.
                    val bluetoothButton = dialog.findViewById<View>(R.id.call_audio_device_bluetooth)!!
                    val wiredHeadsetButton = dialog.findViewById<View>(R.id.call_audio_device_wired_headset)!!
                    val earpieceButton = dialog.findViewById<View>(R.id.call_audio_device_earpiece)!!
                    val speakerButton = dialog.findViewById<View>(R.id.call_audio_device_speaker)!!

                    // Bluetooth is matched by type because it is a class carrying data, while the
                    // other routes are compared by equality. The found instance is what gets
                    // selected.
                    val btRoute = callInfo.audioDevices.find { it is AudioRoute.Bluetooth } as? AudioRoute.Bluetooth

                    bluetoothButton.visibility = if (btRoute != null) View.VISIBLE else View.GONE
                    wiredHeadsetButton.visibility = if (callInfo.audioDevices.contains(AudioRoute.WiredHeadset)) View.VISIBLE else View.GONE
                    earpieceButton.visibility = if (callInfo.audioDevices.contains(AudioRoute.Earpiece)) View.VISIBLE else View.GONE
                    speakerButton.visibility = if (callInfo.audioDevices.contains(AudioRoute.Speaker)) View.VISIBLE else View.GONE

                    // Its listener is only set when a Bluetooth route exists, because btRoute is
                    // needed inside it.
                    if (btRoute != null) {
                        bluetoothButton.setOnClickListener {
                            callActions.selectAudioRoute(btRoute)
                            dialog.dismiss()
                        }
                    }
                    wiredHeadsetButton.setOnClickListener {
                        callActions.selectAudioRoute(AudioRoute.WiredHeadset)
                        dialog.dismiss()
                    }
                    earpieceButton.setOnClickListener {
                        callActions.selectAudioRoute(AudioRoute.Earpiece)
                        dialog.dismiss()
                    }
                    speakerButton.setOnClickListener {
                        callActions.selectAudioRoute(AudioRoute.Speaker)
                        dialog.dismiss()
                    }

                    dialog.show()
                } else if (view.id == R.id.calls_earpiece) {
                    d_2.l()
                    callActions.actions.selectAudioDevice(callActions.chatRequest, AudioRoute.Earpiece, AudioRoute.WiredHeadset)
                } else if (view.id == R.id.calls_speaker || view.id == R.id.calls_headphones) {
                    callActions.selectAudioRoute(AudioRoute.Speaker)
                } else {
                    ErrorLogger.logError("Should not happen")
                }
            }
            restartControlsTimer()
        }

        // At most one of these four buttons is visible at a time. onCallInfoChanged shows the one
        // matching the current route.
        earpieceButton = rootLayout.findViewById(R.id.calls_earpiece)
        earpieceButton.setOnClickListener { onAudioDeviceClickListener(it) }
        speakerButton = rootLayout.findViewById(R.id.calls_speaker)
        speakerButton.setOnClickListener { onAudioDeviceClickListener(it) }
        bluetoothButton = rootLayout.findViewById(R.id.calls_bluetooth)
        bluetoothButton.setOnClickListener { onAudioDeviceClickListener(it) }
        headphonesButton = rootLayout.findViewById(R.id.calls_headphones)
        headphonesButton.setOnClickListener { onAudioDeviceClickListener(it) }

        ongoingCallGroup = rootLayout.findViewById(R.id.calls_ongoing_group)
        incomingCallGroup = rootLayout.findViewById(R.id.calls_incoming_group)

        val exitButton: ImageView = rootLayout.findViewById<ImageView>(R.id.calls_exit_fullscreen)
        exitButton.setOnClickListener {
            navigationDelegate.close()
        }

        acceptButton = rootLayout.findViewById(R.id.calls_accept)

        // Every view passed here has its visibility set through controlsVisibility later on.
        // noVideoPlaceholder and controlsLayout are not passed and are set directly.
        controlsVisibility = ControlsVisibility(
                controlsLayout,
                callRemoteUserBrick.noVideoView,
                callInfoBrick.contentView,
                localVideoView,
                ongoingCallGroup,
                incomingCallGroup,
                enableCameraButton,
                disableCameraButton,
                switchCameraButton,
                muteMicButton,
                unmuteMicButton,
                earpieceButton,
                speakerButton,
                bluetoothButton,
                headphonesButton,
                exitButton
        )

        // Call info and the local preview stay hidden until the matching video-start callbacks
        // show them.
        controlsVisibility.setViewVisibility(callInfoBrick.contentView, View.GONE)
        controlsVisibility.setViewVisibility(localVideoView, View.GONE)

        // Initial camera buttons come from callParams: a video call shows "disable", an audio call
        // shows "enable". Switch-camera is shown up front only for an outgoing video call. With
        // null params the layout defaults stay.
        if (callParams != null) {
            if (callParams.callType == CallType.VIDEO) {
                if (callAction == CallAction.MAKE_OUTGOING) {
                    controlsVisibility.setViewVisibility(switchCameraButton, View.VISIBLE)
                }
                controlsVisibility.setViewVisibility(disableCameraButton, View.VISIBLE)
                controlsVisibility.setViewVisibility(enableCameraButton, View.GONE)
            } else {
                controlsVisibility.setViewVisibility(disableCameraButton, View.GONE)
                controlsVisibility.setViewVisibility(enableCameraButton, View.VISIBLE)
            }
        }

        disableCameraButton.setOnClickListener {
            callActions.disableCamera()
            restartControlsTimer()
        }

        controlsVisibility.setViewVisibility(exitButton, View.VISIBLE)

        // Listens to the local camera view and toggles the camera buttons to match whether our own
        // video is running.
        cameraStateListener = object : CallViewListener {
            override fun onVideoStopped() {
                d_2.l()

                controlsVisibility.setViewVisibility(localVideoView, View.GONE)
                controlsVisibility.setViewVisibility(enableCameraButton, View.VISIBLE)
                controlsVisibility.setViewVisibility(disableCameraButton, View.GONE)
                controlsVisibility.setViewVisibility(switchCameraButton, View.GONE)
            }

            override fun onVideoStarted() {
                d_2.l()

                controlsVisibility.setViewVisibility(localVideoView, View.VISIBLE)
                controlsVisibility.setViewVisibility(enableCameraButton, View.GONE)
                controlsVisibility.setViewVisibility(disableCameraButton, View.VISIBLE)
                controlsVisibility.setViewVisibility(switchCameraButton, View.VISIBLE)

                remoteVideoActive = true
            }
        }

        // Listens to the remote view. While remote video is stopped, the placeholder shows and the
        // controls are pinned visible with the timer cancelled; once it starts, auto-hide begins.
        callStateListener = object : CallViewListener {
            override fun onVideoStopped() {
                d_2.l()

                noVideoPlaceholder.visibility = View.VISIBLE
                controlsVisibility.setViewVisibility(callRemoteUserBrick.noVideoView, View.VISIBLE)
                controlsVisibility.setViewVisibility(callInfoBrick.contentView, View.GONE)
                placeholderVisible = false

                // Cancelling before forcing VISIBLE stops a pending tick from hiding the controls
                // while no remote video plays.
                controlsTimer.cancel()
                controlsLayout.visibility = View.VISIBLE
            }

            override fun onVideoStarted() {
                d_2.l()

                noVideoPlaceholder.visibility = View.GONE
                controlsVisibility.setViewVisibility(callRemoteUserBrick.noVideoView, View.GONE)
                controlsVisibility.setViewVisibility(callInfoBrick.contentView, View.VISIBLE)
                placeholderVisible = true

                remoteVideoActive = true

                controlsTimer.restart()
            }
        }
    }

    /**
     * Decides how the screen leaves: feedback if requested, a 1000 ms delayed close after a retry
     * or failure, otherwise an immediate close. Example: an audio call where video started has
     * remoteVideoActive true, so feedback receives true.
     */
    override fun onCallEnded(callUuid: String, showFeedback: Boolean, callType: CallType) {
        d_2.l()
        // Passing null clears every pending message, including a failure's 2000 ms close, before a
        // new exit is chosen.
        handler.removeCallbacksAndMessages(null)
        if (showFeedback) {
            navigationDelegate.openCallFeedback(chatRequest, callUuid, callType == CallType.VIDEO || remoteVideoActive)
        } else if (retryPending) {
            handler.postDelayed(delayedExitRunnable, 1000)
        } else {
            navigationDelegate.close()
        }
        controlsVisibility.setViewVisibility(callInfoBrick.contentView, View.GONE)
    }

    /**
     * When the screen was opened to accept, the call is accepted straight away. If permissions
     * were missing, acceptIncomingCall returned false after requesting them, so the incoming group
     * stays up.
     */
    override fun onIncomingCall(chatRequest: ChatRequest, callInfo: CallInfo) {
        d_2.l()
        if (callAction == CallAction.ACCEPT_INCOMING) {
            if (acceptIncomingCall(callInfo.callParams)) {
                controlsVisibility.setViewVisibility(incomingCallGroup, View.GONE)
                controlsVisibility.setViewVisibility(ongoingCallGroup, View.VISIBLE)
            } else {
                controlsVisibility.setViewVisibility(incomingCallGroup, View.VISIBLE)
                controlsVisibility.setViewVisibility(ongoingCallGroup, View.GONE)
            }
        } else {
            controlsVisibility.setViewVisibility(incomingCallGroup, View.VISIBLE)
        }
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        d_2.l()

        // Audio and video requests share one listener, and the camera request has its own,
        // matching the callbacks in permissionLogic.
        permissionLogic.permissionManager.setPermissionListener(permissionLogic.audioRequest.requestCode, permissionLogic.callPermissionListener)
        permissionLogic.permissionManager.setPermissionListener(permissionLogic.videoRequest.requestCode, permissionLogic.callPermissionListener)
        permissionLogic.permissionManager.setPermissionListener(permissionLogic.cameraRequest.requestCode, permissionLogic.cameraPermissionListener)
        d_2.l()
        // The local preview subscribes with true and the remote container with false. The remote
        // one is passed as a VideoSink.
        localViewSubscription = callsObservable.viewObservable.subscribe(
                chatRequest,
                CallViewRequest(callsObservable.callsController, cameraStateListener, localVideoView, true)
        ) as AuthorizedComponent.Subscription
        d_2.l()
        remoteViewSubscription = callsObservable.viewObservable.subscribe(
                chatRequest,
                CallViewRequest(callsObservable.callsController, callStateListener, remoteVideoContainer as VideoSink, false)
        ) as AuthorizedComponent.Subscription
        // Registers this brick as the CallsObservable.Listener for chatRequest, so the on*
        // callbacks below start arriving.
        callInfoSubscription = callsObservable.subscribe(this, chatRequest) as AuthorizedComponent.Subscription
        updateVideoScaling()
    }

    /**
     * Reverses onCreate: it drops the permission listeners and subscriptions, stops the timer and
     * pending exit, and releases both video views.
     */
    override fun onDetach() {
        super.onDetach()
        d_2.l()

        // Listeners are removed by fixed request codes.
        permissionLogic.permissionManager.removePermissionListener(55090)
        permissionLogic.permissionManager.removePermissionListener(55091)
        permissionLogic.permissionManager.removePermissionListener(55092)

        localViewSubscription?.close()
        localViewSubscription = null

        remoteViewSubscription?.close()
        remoteViewSubscription = null

        callInfoSubscription?.close()
        callInfoSubscription = null

        handler.removeCallbacks(delayedExitRunnable)
        controlsTimer.cancel()

        localVideoView.delegate?.release()
        (remoteVideoContainer as VideoRendererView).release()
    }

    /**
     * Runs on every start. While callAction is still MAKE_OUTGOING the outgoing call is attempted
     * again; onCallConnected clears callAction so a connected call is not restarted. It is skipped
     * while a permission rationale is shown.
     */
    override fun onStart() {
        super.onStart()
        if (!permissionLogic.rationaleShown && callAction == CallAction.MAKE_OUTGOING) {
            val params = callParams
            if (params != null) {
                startOutgoingCall(params)
            } else {
                ErrorLogger.logError("outgoingCallType must be specified for callAction == CallAction.MAKE_OUTGOING")
            }
        }
        // Each start shows the controls and, if remote video is on, restarts auto-hide.
        controlsLayout.visibility = View.VISIBLE
        restartControlsTimer()
        updateVideoScaling()
    }

    /**
     * Writes NONE into the activity intent through CallBundles. replaceExtras drops every other
     * extra the intent held.
     */
    fun resetCallAction() {
        callAction = CallAction.NONE
        val bundle = CallBundles.create(MetricaEvent.Call.ACTION, chatRequest, callAction)
        activity.intent.replaceExtras(bundle)
    }

    fun hideOngoingControls() {
        d_2.l()
        // Hides each view the ongoing group references one by one, through CallViewUtils.hideView.
        for (id in ongoingCallGroup.referencedIds) {
            val view = rootLayout.findViewById<View>(id)
            CallViewUtils.hideView(view)
        }
    }

    /**
     * Below API 26 nothing changes. In picture-in-picture the remote video fills and the controls
     * are hidden; otherwise it fits and the controls are shown.
     */
    fun updateVideoScaling() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (activity.isInPictureInPictureMode) {
                (remoteVideoContainer as VideoRendererView).setScalingTypes(ScalingType.SCALE_ASPECT_BALANCED, ScalingType.SCALE_ASPECT_FILL)
                controlsVisibility.setControlsVisible(false)
            } else {
                (remoteVideoContainer as VideoRendererView).setScalingTypes(ScalingType.SCALE_ASPECT_BALANCED, ScalingType.SCALE_ASPECT_FIT)
                controlsVisibility.setControlsVisible(true)
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        updateVideoScaling()
    }

    /**
     * Leaves any ongoing meeting first, even when permissions are missing. With permissions, it
     * clears callAction and posts StartCallRunnable on the actions handler, returning true.
     * Without them, it records ACCEPT_INCOMING so the grant callback calls this again, and returns
     * false.
     */
    fun acceptIncomingCall(params: CallParams): Boolean {
        d_2.l()
        ongoingMeetingInteractor.meetingController.leave()

        var result = false
        if (permissionLogic.hasPermissions(params.callType)) {
            resetCallAction()
            val isVideo = params.callType == CallType.VIDEO
            d_2.l()
            val actions = callActions.actions
            val request = callActions.chatRequest
            actions.handler.get().post(StartCallRunnable(actions, request, isVideo))
            result = true
        } else {
            callAction = CallAction.ACCEPT_INCOMING
            permissionLogic.requestCallPermissions(params)
        }
        return result
    }

    /**
     * The decline is posted only when the camera permission is granted. Otherwise the flag makes
     * onCameraPermissionGranted call this method again. Returns whether the decline was posted.
     */
    fun declineIncomingCall(): Boolean {
        var result = false
        if (permissionLogic.permissionManager.arePermissionsGranted(permissionLogic.cameraRequest)) {
            d_2.l()
            val actions = callActions.actions
            val request = callActions.chatRequest
            actions.handler.get().post(DeclineCallRunnable(actions, request))
            result = true
        } else {
            declineOnCameraGrant = true
            permissionLogic.permissionManager.requestPermissions(permissionLogic.cameraRequest)
        }

        return result
    }

    /**
     * Returns false unless PiP is supported and allowed and remote video has started. Otherwise it
     * returns the activity's own result for entering with the fixed aspect ratio.
     */
    fun enterPictureInPicture(): Boolean {
        if (!pictureInPictureHelper.isPipSupported()) {
            return false
        }
        if (!pictureInPictureHelper.isPipAllowed()) {
            return false
        }
        if (!placeholderVisible) {
            return false
        }
        val pipParams = PictureInPictureParams.Builder()
                .setAspectRatio(CallViewUtils.PIP_ASPECT_RATIO)
                .build()

        return activity.enterPictureInPictureMode(pipParams)
    }

    /**
     * Posts StartOutgoingCallRunnable when permissions are present. Otherwise it requests them and
     * leaves callAction as MAKE_OUTGOING, so the grant callback routes back here. Returns whether
     * the call was posted.
     */
    fun startOutgoingCall(params: CallParams): Boolean {
        d_2.l()

        val result: Boolean
        if (permissionLogic.hasPermissions(params.callType)) {
            d_2.l()
            val actions = callActions.actions
            val request = callActions.chatRequest
            actions.handler.get().post(StartOutgoingCallRunnable(actions, request, params))
            result = true
        } else {
            permissionLogic.requestCallPermissions(params)
            result = false
        }
        return result
    }

    /**
     * Marking retryPending makes a following onCallEnded close after 1000 ms rather than at once.
     */
    override fun onCallReconnecting() {
        d_2.l()
        hideOngoingControls()
        retryPending = true
    }

    /**
     * An outgoing attempt still in progress keeps the screen open; any other closed call closes
     * it.
     */
    override fun onCallClosed() {
        d_2.l()
        if (callAction != CallAction.MAKE_OUTGOING) {
            navigationDelegate.close()
        }
    }

    /**
     * Refreshes the accept icon, the mic buttons and the route buttons from each CallInfo.
     * Example: with route Earpiece and devices [Earpiece, Speaker], only speakerButton shows,
     * labelled call_enable_speaker.
     */
    override fun onCallInfoChanged(callInfo: CallInfo) {
        d_2.l()

        val drawable = if (callInfo.callParams.callType == CallType.VIDEO)
            R.drawable.msg_ic_calls_accept_video
        else
            R.drawable.msg_ic_calls_accept_audio
        acceptButton.setImageDrawable(ContextDrawables.getDrawable(acceptButton.context, drawable))
        // Replaced on every update, so the listener captures the newest callInfo. A tap only swaps
        // the groups through onCallAnswered.
        acceptButton.setOnClickListener { onCallAnswered(chatRequest, callInfo) }
        currentCallInfo = callInfo
        // The shown button is the opposite action: a muted mic shows unmute.
        if (callInfo.micMuted) {
            controlsVisibility.setViewVisibility(muteMicButton, View.GONE)
            controlsVisibility.setViewVisibility(unmuteMicButton, View.VISIBLE)
        } else {
            controlsVisibility.setViewVisibility(muteMicButton, View.VISIBLE)
            controlsVisibility.setViewVisibility(unmuteMicButton, View.GONE)
        }

        val callInfo = currentCallInfo
        // All four route buttons are hidden first, so at most one is visible after the when below.
        controlsVisibility.setViewVisibility(bluetoothButton, View.GONE)
        controlsVisibility.setViewVisibility(headphonesButton, View.GONE)
        controlsVisibility.setViewVisibility(earpieceButton, View.GONE)
        controlsVisibility.setViewVisibility(speakerButton, View.GONE)
        if (callInfo != null) {
            // With more than two routes, both earpiece and speaker buttons open the picker, so
            // both get the same label.
            if (callInfo.audioDevices.size > 2) {
                earpieceButton.setText(R.string.call_select_audio_device)
                speakerButton.setText(R.string.call_select_audio_device)
            } else {
                earpieceButton.setText(R.string.call_disable_speaker)
                speakerButton.setText(R.string.call_enable_speaker)
            }

            val currentAudioDevice = callInfo.audioDevice
            when (currentAudioDevice) {
                is AudioRoute.Bluetooth -> {
                    controlsVisibility.setViewVisibility(bluetoothButton, View.VISIBLE)
                }
                AudioRoute.WiredHeadset -> {
                    controlsVisibility.setViewVisibility(headphonesButton, View.VISIBLE)
                }
                AudioRoute.Earpiece -> {
                    // The button shown offers the other route: the earpiece route shows the
                    // speaker button and vice versa.
                    controlsVisibility.setViewVisibility(speakerButton, View.VISIBLE)
                }
                AudioRoute.Speaker -> {
                    controlsVisibility.setViewVisibility(earpieceButton, View.VISIBLE)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only swaps the incoming group for the ongoing one; the call itself is started elsewhere.
     */
    override fun onCallAnswered(chatRequest: ChatRequest, callInfo: CallInfo) {
        d_2.l()
        controlsVisibility.setViewVisibility(incomingCallGroup, View.GONE)
        controlsVisibility.setViewVisibility(ongoingCallGroup, View.VISIBLE)
    }

    /**
     * Clearing callAction here stops onStart from starting the outgoing call again, and stops
     * onCallClosed from treating the call as still outgoing.
     */
    override fun onCallConnected(chatRequest: ChatRequest) {
        d_2.l()
        resetCallAction()
        controlsVisibility.setViewVisibility(ongoingCallGroup, View.VISIBLE)
    }

    /**
     * The close is delayed 2000 ms. An onCallEnded in between clears it and picks its own exit.
     */
    override fun onCallFailed(exception: CallException) {
        d_2.l()
        hideOngoingControls()
        retryPending = true
        handler.postDelayed(delayedExitRunnable, 2000)
    }

    /**
     * Attaches the remote renderer and picks scaling the same way updateVideoScaling does, without
     * touching the controls. The local delegate is prepared before the preview view gets it.
     */
    override fun onVideoDelegatesReady(localViewDelegate: AudioDevice, remoteViewDelegate: AudioDevice) {
        d_2.l()

        (remoteVideoContainer as VideoRendererView).setRemoteView(remoteViewDelegate)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.isInPictureInPictureMode) {
            (remoteVideoContainer as VideoRendererView).setScalingTypes(ScalingType.SCALE_ASPECT_BALANCED, ScalingType.SCALE_ASPECT_FILL)
        } else {
            (remoteVideoContainer as VideoRendererView).setScalingTypes(ScalingType.SCALE_ASPECT_BALANCED, ScalingType.SCALE_ASPECT_FIT)
        }

        localViewDelegate.prepare()
        localVideoView.delegate = localViewDelegate
    }

    /**
     * Auto-hide only runs while remote video is on; without it, the controls stay visible.
     */
    fun restartControlsTimer() {
        if (placeholderVisible) {
            controlsTimer.restart()
        }
    }

    // Hides the call controls when the controls timer fires
    private fun handleTimerTick(time: Long) {
        // Tapping rootLayout makes the controls visible again and restarts this countdown.
        controlsLayout.visibility = View.GONE
    }
}
