/*
 * Watches how many collectors the manager's sessionState and restoreState have, and cancels
 * requestJob or ordersJob when the matching state has none left. Both watchers share one
 * coroutineScope, so invoke suspends until both end. Any throwable, cancellation included, is
 * caught and dropped, so the call returns normally.
 */
package ru.elranor.android.sdk.navigator.services.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

internal class SessionManagerSessionObserver(
    private val manager: SessionManager,
) : (suspend (CoroutineScope) -> Unit) {

    override suspend fun invoke(scope: CoroutineScope) {
        // Stops polling once a state loses all of its subscribers; both
        // collections run concurrently.
        try {
            coroutineScope {
                launch {
                    manager.sessionState.subscriptionCount
                        .map { it > 0 }
                        .distinctUntilChanged()
                        .collectLatest { active ->
                            if (!active) {
                                manager.requestJob?.cancel()
                            }
                        }
                }
                manager.restoreState.subscriptionCount
                    .map { it > 0 }
                    .distinctUntilChanged()
                    .collectLatest { active ->
                        if (!active) {
                            manager.ordersJob?.cancel()
                        }
                    }
            }
        } catch (e: Throwable) {
        }
    }

}
