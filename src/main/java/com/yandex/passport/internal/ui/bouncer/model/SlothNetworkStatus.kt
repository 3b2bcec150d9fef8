/*
 * Publishes whether the active network is connected as a shared flow, and keeps a connectivity
 * callback registered only while that flow has collectors. On construction, a coroutine watches
 * the flow's subscription count and feeds it to NetworkStatusCollector, which registers the
 * callback when the count is positive and unregisters it otherwise. Each connectivity change then
 * calls emitCurrentState, which reads the state again and emits it.
 */
package com.yandex.passport.internal.ui.bouncer.model

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.coroutine.CoroutineScopes
import com.yandex.passport.sloth.ui.NetworkStatus
import com.yandex.passport.sloth.ui.NetworkStatusProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging.Logger

internal class SlothNetworkStatus(
    private val activity: Activity,
    private val coroutineScopes: CoroutineScopes
) : NetworkStatusProvider {

    /**
     * A replay of 1 hands each new collector the latest known status right away.
     */
    private val connectionFlow = MutableSharedFlow<NetworkStatus>(replay = 1)
    private val networkCallback = NetworkStatusCallback()
    private val connectivityManager =
        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkRequest = NetworkRequest.Builder().build()
    override val stateFlow: SharedFlow<NetworkStatus> = connectionFlow.asSharedFlow()

    init {
        val networkStatusCollector = NetworkStatusCollector()
        coroutineScopes.asCoroutineScope(activity).launch {
            connectionFlow.subscriptionCount.collect(networkStatusCollector)
        }
    }

    private inner class NetworkStatusCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            emitCurrentState()
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            emitCurrentState()
        }

        override fun onUnavailable() {
            super.onUnavailable()
            emitCurrentState()
        }
    }

    // flow collector used to register/unregister emitter only when someone starts collecting flow
    private inner class NetworkStatusCollector : FlowCollector<Int> {
        /**
         * Prevents registering the callback twice, or unregistering one that was never registered,
         * when the count changes more than once in a row (for example 1 then 2).
         */
        var isRegistered = false

        override suspend fun emit(value: Int) {
            if (value > 0) {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, " networkStatus.onSubscription")
                }
                if (!isRegistered) {
                    isRegistered = true
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
                }
                // This runs on every positive count, so a collector that joins later also triggers
                // a fresh reading.
                connectionFlow.tryEmit(connectionState())
            } else {
                if (Logger.isEnabled()) {
                    Logger.log(LogLevel.DEBUG, null, "networkStatus.onCompletion $isRegistered")
                }
                if (isRegistered) {
                    isRegistered = false
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                }
            }
        }
    }

    /**
     * Callback methods are not suspending, so emission is moved into a coroutine where the
     * suspending emit can run.
     */
    fun emitCurrentState() {
        coroutineScopes.asCoroutineScope(activity).launch {
            connectionFlow.emit(connectionState())
        }
    }

    private fun connectionState(): NetworkStatus {
        val activeNetwork = connectivityManager.activeNetworkInfo
        // With no active network, the status is Disconnected.
        val isConnected = activeNetwork?.isConnected ?: false
        return if (isConnected) NetworkStatus.Connected else NetworkStatus.Disconnected
    }
}
