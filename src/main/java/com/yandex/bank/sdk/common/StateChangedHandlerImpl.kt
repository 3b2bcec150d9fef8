/*
 * Tracks whether the SDK's own screen is resumed, guards the cached pin token, and reports host
 * activation analytics. onResume and onPause on the SDK owner flip the state flow. onResume and
 * onStart revalidate the pin, and onPause clears the token cache. onLifecycleEvent receives host
 * events separately and combines them with that state, so analytics fire only while the SDK state
 * is true.
 */
package com.yandex.bank.sdk.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.sdk.common.repositiories.auth.PinTokenCacheManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pintoken.ClearTokenOperator
import statehandler.StateChangedHandler

internal class StateChangedHandlerImpl(
    private val analyticsReporter: AppAnalyticsReporter,
    private val pinTokenCacheManager: PinTokenCacheManager
) : StateChangedHandler {

    /**
     * True between the SDK owner's onResume and onPause; exposed through stateFlow.
     */
    private val state = MutableStateFlow(false)

    /**
     * Records whether the host last reported ON_RESUME; it changes only in onLifecycleEvent.
     */
    private var resumed = false

    override fun onCreate(owner: LifecycleOwner) {
        // not supported
    }

    override fun onStart(owner: LifecycleOwner) {
        pinTokenCacheManager.validatePinOnReturningToApp()
    }

    override fun onResume(owner: LifecycleOwner) {
        pinTokenCacheManager.validatePinOnReturningToApp()
        state.value = true
    }

    override fun onPause(owner: LifecycleOwner) {
        pinTokenCacheManager.tokenCache.getAndUpdate(ClearTokenOperator)
        state.value = false
    }

    override fun onStop(owner: LifecycleOwner) {
        // not supported
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // not supported
    }

    override fun stateFlow(): StateFlow<Boolean> = state

    override fun onLifecycleEvent(lifecycleEvent: Lifecycle.Event) {
        when (lifecycleEvent) {
            Lifecycle.Event.ON_PAUSE -> {
                // Example: the SDK is resumed (state true), the host sends ON_RESUME and
                // "host.activated" is reported, then ON_PAUSE reports "host.deactivated". If the
                // SDK paused in between, no deactivation is reported.
                if (resumed && state.value) {
                    analyticsReporter.eventReporter.reportEvent("host.deactivated", null)
                }
                resumed = false
            }
            Lifecycle.Event.ON_RESUME -> {
                resumed = true
                if (state.value) {
                    analyticsReporter.eventReporter.reportEvent("host.activated", null)
                }
            }
            Lifecycle.Event.ON_DESTROY -> {
                if (state.value) {
                    analyticsReporter.eventReporter.reportEvent("quit", null)
                }
            }
            else -> {
                /* no support */
            }
        }
    }
}
