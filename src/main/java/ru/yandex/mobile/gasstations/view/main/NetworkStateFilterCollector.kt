/*
 * Flow collector that forwards a network state downstream only when it is disconnected and flagged
 * for retry.
 */
package ru.yandex.mobile.gasstations.view.main

import kotlinx.coroutines.flow.FlowCollector
import network.NetworkMonitor

class NetworkStateFilterCollector(
    private val downstream: FlowCollector<NetworkMonitor.State>
) : FlowCollector<NetworkMonitor.State> {
    override suspend fun emit(value: NetworkMonitor.State) {
        // A connected state, or a disconnected one with retry false, is dropped silently.
        if (!value.isConnected && value.retry) {
            downstream.emit(value)
        }
    }
}
