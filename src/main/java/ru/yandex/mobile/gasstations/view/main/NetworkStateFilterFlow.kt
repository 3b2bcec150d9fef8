/*
 * Wraps an upstream flow of network states so collectors see only disconnected states with retry
 * set. Each collect call starts a fresh upstream collection through a new filtering collector.
 */
package ru.yandex.mobile.gasstations.view.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import network.NetworkMonitor

class NetworkStateFilterFlow(
    private val upstream: Flow<NetworkMonitor.State>
) : Flow<NetworkMonitor.State> {

    override suspend fun collect(collector: FlowCollector<NetworkMonitor.State>) {
        upstream.collect(NetworkStateFilterCollector(collector))
    }
}
