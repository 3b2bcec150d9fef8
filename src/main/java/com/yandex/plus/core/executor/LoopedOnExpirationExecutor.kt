/*
 * Repeatedly runs an action on a coroutine scope, timed from a last-update timestamp.
 * startExecuting cancels any running loop under a lock and launches a new one, so only the latest
 * action and provider stay active. The loop sleeps until the timestamp is one update period old
 * and rechecks it after waking. It invokes the action only when the timestamp has expired.
 */
package com.yandex.plus.core.executor

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.common.utils.CurrentTimeProvider
import hn0.ExpirationExecutor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class LoopedOnExpirationExecutor(
    private val updatePeriodMs: Long,
    private val coroutineScope: CoroutineScope,
) : ExpirationExecutor {

    private val currentTimeProvider: CurrentTimeProvider = CurrentTimeProvider.Companion.get()
    private val lock = ReentrantLock()

    @Volatile
    private var job: Job? = null

    override fun startExecuting(
        action: ExpirationExecutor.Action,
        lastUpdateHolderProvider: ExpirationExecutor.LastUpdateHolderProvider
    ) {
        lock.withLock {
            job?.cancel()
            job = coroutineScope.launch {
                loopExecution(action, lastUpdateHolderProvider)
            }
        }
    }

    // Runs the action each time the last update expires, then once per update period
    private suspend fun loopExecution(
        action: ExpirationExecutor.Action,
        lastUpdateHolderProvider: ExpirationExecutor.LastUpdateHolderProvider
    ) {
        var delay = calculateFirstDelay(lastUpdateHolderProvider.get())

        while (true) {
            if (delay > 0L) {
                delay(delay)
                // Recomputing from a fresh timestamp means an update made during the sleep pushes
                // expiry later instead of firing the action.
                delay = calculateFirstDelay(lastUpdateHolderProvider.get())
            }

            // After the action, the next pass sleeps a full period, then recomputes; if the
            // timestamp was not refreshed, the result is negative and the action fires again.
            if (delay <= 0L) {
                action.invoke()
                delay = updatePeriodMs
            }
        }
    }

    /**
     * For example, with a period of 60000, a last update 45000 ms ago gives 15000, and one 70000
     * ms ago gives -10000, which means already expired. A null holder or timestamp gives 0, so the
     * action runs immediately.
     */
    private fun calculateFirstDelay(lastUpdateHolder: ExpirationExecutor.LastUpdateHolder?): Long {
        val lastUpdate = lastUpdateHolder?.lastUpdate() ?: return 0L

        val currentTime = currentTimeProvider.get()
        val elapsedTimeSinceLastUpdate = currentTime - lastUpdate

        // A last update later than the current time is logged and treated as expired.
        if (elapsedTimeSinceLastUpdate < 0L) {
            PlusSdkLogger.debug(
                PlusLogTag.SDK,
                "LoopedOnExpirationExecutor: calculateFirstDelay(): elapsedTimeSinceLastUpdate < 0; " +
                    "lastUpdate=$lastUpdate, currentTime=$currentTime, updatePeriodMs=$updatePeriodMs, " +
                    "elapsedTimeSinceLastUpdate=$elapsedTimeSinceLastUpdate"
            )
            return 0L
        }

        val timeUntilExpired = updatePeriodMs - elapsedTimeSinceLastUpdate

        PlusSdkLogger.debug(
            PlusLogTag.SDK,
            "LoopedOnExpirationExecutor: calculateFirstDelay(): " +
                "lastUpdate=$lastUpdate, currentTime=$currentTime, " +
                "elapsedTimeSinceLastUpdate=$elapsedTimeSinceLastUpdate, " +
                "updatePeriodMs=$updatePeriodMs, timeUntilExpired=$timeUntilExpired"
        )

        return timeUntilExpired
    }
}
