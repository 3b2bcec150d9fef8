/*
 * Forwards each upstream value unchanged. If collecting fails with anything but cancellation, the
 * manager's single current order is cleared with resetOrder before the same exception is rethrown.
 */
package ru.elranor.android.sdk.navigator.services.session

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SessionManagerRequestErrorBlock<T>(
    private val upstream: Flow<T>,
    private val manager: SessionManager,
) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect { collector.emit(it) }
        } catch (e: Exception) {
            if (e !is CancellationException) {
                manager.resetOrder()
            }
            throw e
        }
    }

}
