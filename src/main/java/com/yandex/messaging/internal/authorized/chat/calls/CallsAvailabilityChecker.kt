/*
 * Remembers the GUIDs of calls that the call holder reports, sends call-check analytics events,
 * and defines the possible check results. The constructor subscribes to the holder's current call
 * in the profile scope, so the cache keeps filling for as long as that scope is active.
 */
package com.yandex.messaging.internal.authorized.chat.calls

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import assertions.Assertions
import callholder.CallHolder
import com.yandex.messaging.Analytics
import com.yandex.messaging.profile.ProfileScope
import experiments.ExperimentConfig
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import media.MediaSession
import meetings.domain.MeetingsInteractor
import notification.RingingCallsNotificationChannel
import telephony.CellularCallObservable
import dagger.Lazy

internal class CallsAvailabilityChecker constructor(
    logicHandler: Handler,
    private val cellularCallObservable: CellularCallObservable,
    private val mediaSessionFactory: Lazy<MediaSession>,
    private val callHolder: CallHolder,
    private val ringingCallsNotificationChannel: RingingCallsNotificationChannel,
    private val analytics: Analytics,
    profileScope: ProfileScope,
    private val meetingsInteractor: MeetingsInteractor,
    private val experimentConfig: ExperimentConfig
) {

    /**
     * Holds at most 10 GUIDs and evicts the least recently used first. The value is always true,
     * so only whether a key is present matters.
     */
    private val recentCallCache = LruCache<String, Boolean>(10)

    init {
        // Thread check: both loopers are read, only the assertion call remains.
        logicHandler.looper
        Looper.myLooper()
        Assertions.assertThread()
        // Remember every call the holder reports.
        callHolder.currentCall.onEach {
            // A null current call adds nothing. A GUID seen again is put again, which refreshes
            // its place in the cache.
            it?.let {
                recentCallCache.put(it.details.callGuid, true)
            }
        }.launchIn(profileScope)
    }

    fun logCheckStep(callGuid: String, checkStep: String) {
        // The GUID and step name go with the "tech_call_check" event as alternating key and value
        // arguments.
        analytics.reportEvent("tech_call_check", "call_guid", callGuid, "check_step", checkStep)
    }

    /**
     * Only HasActiveCall and HasCellularCall are marked blocking; every other result is
     * non-blocking.
     */
    sealed class CheckResult(val description: String, val blocking: Boolean) {
        object NoMediaSession : CheckResult("no media session", false)
        object HasActiveCall : CheckResult("has active call", true)
        object HasCellularCall : CheckResult("has cellular call", true)
        object HasThisCall : CheckResult("has this call", false)
        object NotificationsDisabled : CheckResult("notifications disabled", false)
        object IncomingNotificationsDisabled : CheckResult("incoming notifications disabled", false)
        object CallHandled : CheckResult("call handled", false)
    }
}
