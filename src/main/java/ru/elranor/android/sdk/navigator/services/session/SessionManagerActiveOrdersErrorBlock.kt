/*
 * Passes each upstream value straight to the collector. A failure clears the manager's orders
 * through resetOrders and is then rethrown unchanged.
 */
package ru.elranor.android.sdk.navigator.services.session

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionManagerActiveOrdersErrorBlock<T>(
    private val upstream: Flow<T>,
    private val manager: SessionManager,
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect { collector.emit(it) }
        } catch (e: Exception) {
            // Cancellation is rethrown without a reset, so a stopped collection keeps the current
            // orders.
            if (e !is CancellationException) {
                manager.resetOrders()
            }
            throw e
        }
    }

}
