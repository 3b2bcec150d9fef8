package com.yandex.messaging.calls

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import androidx.camera.core.d_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import bindings.CommunicationFullScreenInfoBinding
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.profile.MessengerProfileComponent
import com.yandex.messaging.sdk.SdkComponentHolder
import di.CallComponentBuilderImpl
import errors.ErrorLogger
import factories.ContextFactory
import i8.f_2
import intents.OpenNativeSharingActionConverter
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import logging.CallPermissionUtils
import registration.CallEventListener
import support.LifecycleScopeOwner

class MessengerCallService : Service(), LifecycleOwner, CallServiceController.ServiceCallbacks {
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    private val coroutineScopeHolder = LifecycleScopeOwner(this)

    private val actionIntents = ActionIntents(this)
    private var callController: CallServiceController? = null
    private var notificationManager: NotificationManager? = null
    private var isForeground = false
    private var isDestroyed = false

    override fun onCreate() {
        super.onCreate()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "onCreate()")
        }

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val profileFlow = with(SdkComponentHolder.instance.getSdkComponent2(this).profiles()) {
            defaultProfileFlow()
        }.onEach { profile ->
            onDefaultProfile(profile)
        }

        // Reuses the holder's scope, or creates one tied to the service lifecycle
        val holder = coroutineScopeHolder
        var scope = holder.scope
        if (scope == null) {
            scope = LifecycleScopeOwner.Scope()
            if (holder.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.INITIALIZED)) {
                holder.scope = scope
                holder.owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        holder.scope?.cancel(null)
                        holder.scope = null
                    }
                })
            } else {
                ErrorLogger.fail()
                scope.cancel(null)
            }
        }
        profileFlow.launchIn(scope)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)

        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "onDestroy()")
        }
        isDestroyed = true
        val controller = callController
        if (controller != null) {
            d_2.l()
            CallPermissionUtils.log("CallServiceController", "close()")
            d_2.l()
            val callSubscription = controller.callSubscription
            if (callSubscription != null) {
                callSubscription.close()
                controller.callSubscription = null
            }
            d_2.l()
            val registrationSubscription = controller.registrationSubscription
            if (registrationSubscription != null) {
                registrationSubscription.close()
                controller.registrationSubscription = null
            }
            controller.clearState()
            controller.ringtone?.stop()
            controller.callTimer.cancel()
            controller.serviceCallbacks = null
            val audioManager = controller.audioManager
            if (audioManager != null) {
                CallPermissionUtils.log(
                    "CallServiceController",
                    "abandonAudioFocus() result: ${audioManager.abandonAudioFocus(controller)}"
                )
                if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) {
                    audioManager.mode = controller.savedAudioMode
                }
            }
            val soundPlayer = controller.soundPlayer
            d_2.l()
            soundPlayer.stop()
            CallPermissionUtils.log("CallSoundPlayer", "release()")
            soundPlayer.player.release()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "onStartCommand()")
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val action = intent?.action
        if (ACTION_DECLINE == action) {
            val controller = callController
            if (controller != null) {
                d_2.l()
                CallPermissionUtils.log("CallServiceController", "declineCall()")
                val chatRequest = controller.chatRequest
                if (chatRequest != null) {
                    controller.actions.declineCall(chatRequest)
                }
                controller.finishCall()
            }
        } else if (ACTION_END_CALL == action) {
            val controller = callController
            if (controller != null) {
                d_2.l()
                CallPermissionUtils.log("CallServiceController", "endCall()")
                val chatRequest = controller.chatRequest
                if (chatRequest != null) {
                    controller.actions.endCall(chatRequest)
                }
                controller.finishCall()
            }
        }

        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun showNotification(notificationId: Int, notification: Notification) {
        ErrorLogger.softAssertFalse(null, isForeground)
        ErrorLogger.assertFalse(null, false)
        ErrorLogger.assertFalse(null, isDestroyed)
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "notify()")
        }
        notificationManager?.notify(NOTIFICATION_ID, notification)
    }

    override fun cancelNotification(notificationId: Int) {
        ErrorLogger.softAssertFalse(null, isForeground)
        ErrorLogger.assertFalse(null, isDestroyed)

        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "stop()")
        }
        stopSelf()
        notificationManager?.cancel(notificationId)
    }

    override fun startForegroundService2(notification: Notification) {
        ErrorLogger.assertFalse(null, false)
        ErrorLogger.assertFalse(null, isDestroyed)

        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "startForegroundService()")
        }

        isForeground = true
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun onDefaultProfile(profile: MessengerProfileComponent) {
        ErrorLogger.assertFalse(null, isDestroyed)
        if (CallPermissionUtils.isLoggingEnabled()) {
            CallPermissionUtils.log(TAG, "onDefaultProfile()")
        }

        // Builds the call controller from the profile's dependencies
        val builder = profile.callComponentBuilder() as CallComponentBuilderImpl
        builder.actionIntents = actionIntents
        val sdkComponent = builder.sdkComponent
        val profileComponent = builder.profileComponent
        val controller = CallServiceController(
            ContextFactory.provideContext(sdkComponent.appModule),
            actionIntents,
            profileComponent.callsObserver(),
            profileComponent.callRegistrationProvider.get(),
            profileComponent.notificationBuilderProvider.get(),
            profileComponent.callStateProvider.get(),
            profileComponent.callEventsProvider.get(),
            CommunicationFullScreenInfoBinding.provide(sdkComponent.appModule),
            profileComponent.actionsProvider.get()
        )

        // Subscribes the controller to this service and to call updates
        d_2.l()
        ErrorLogger.assertNotNull(null, this)
        CallPermissionUtils.log("CallServiceController", "subscribe($this)")
        controller.serviceCallbacks = this
        d_2.l()
        val callSubscription = controller.callSubscription
        if (callSubscription != null) {
            callSubscription.close()
            controller.callSubscription = null
        }
        controller.callSubscription = controller.callSubscriptions.subscribe() as AuthorizedComponent.Subscription
        d_2.l()
        val registrationSubscription = controller.registrationSubscription
        if (registrationSubscription != null) {
            registrationSubscription.close()
            controller.registrationSubscription = null
        }
        val callRegistration = controller.callRegistration
        d_2.l()
        controller.registrationSubscription = callRegistration.authorizedComponent.Subscription(
            CallEventListener(callRegistration.handler, controller)
        )
        val audioManager = controller.audioManager
        if (audioManager != null) {
            controller.savedAudioMode = audioManager.mode
        }
        callController = controller
    }

    private class ActionIntents(private val context: MessengerCallService) : CallServiceController.ActionIntentsProvider {
        override fun getIncomingCallIntent(extras: Bundle): PendingIntent {
            val intent = f_2.r(context, extras)
            return OpenNativeSharingActionConverter.forActivity(context, INCOMING_CALL_REQUEST_CODE, intent)
        }

        override fun getOngoingCallIntent(extras: Bundle): PendingIntent {
            val intent = f_2.r(context, extras)
            return OpenNativeSharingActionConverter.forActivity(context, ONGOING_CALL_REQUEST_CODE, intent)
        }

        override fun getDeclineCallIntent(): PendingIntent {
            val intent = f_2.s(context, MessengerCallService::class.java)
            intent.setAction(ACTION_DECLINE)
            return OpenNativeSharingActionConverter.forService(context, DECLINE_CALL_REQUEST_CODE, intent)
        }

        override fun getEndCallIntent(): PendingIntent {
            val intent = f_2.s(context, MessengerCallService::class.java)
            intent.setAction(ACTION_END_CALL)
            return OpenNativeSharingActionConverter.forService(context, END_CALL_REQUEST_CODE, intent)
        }
    }

    companion object {
        private val TAG: String = MessengerCallService::class.java.simpleName
        private const val NOTIFICATION_ID = 1546327101
        private const val INCOMING_CALL_REQUEST_CODE = 2101
        private const val ONGOING_CALL_REQUEST_CODE = 2102
        private const val DECLINE_CALL_REQUEST_CODE = 2103
        private const val END_CALL_REQUEST_CODE = 2104
        private const val ACTION_DECLINE = "action_decline"
        private const val ACTION_END_CALL = "action_end_call"
    }
}
