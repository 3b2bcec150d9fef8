/*
 * Runs a suspending action over and over on a coroutine scope built from the given dispatcher, and
 * stops once the action returns true. Before each run it waits currentDelay, which starts at 100
 * and is then replaced by getNextDelay of the previous delay. schedule() starts a fresh loop from
 * the initial delay, resume() relaunches only when no job is active and keeps the current delay,
 * and reset() cancels the job and restores the initial delay.
 */
package com.yandex.plus.home.common.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

public class PeriodicJobScheduler(
    dispatcher: CoroutineDispatcher,
    private val getNextDelay: (Long) -> Long,
    private val action: suspend () -> Boolean,
) {
    private val scope = CoroutineScope(dispatcher)
    private val initialDelay: Long = 100L
    @Volatile
    private var currentDelay: Long = initialDelay
    @Volatile
    private var isIdle = true
    var job: Job? = null
        private set

    // Runs the action after each delay until it reports completion.
    private tailrec suspend fun scheduleInternal() {
        delay(currentDelay)
        val completed = action()
        // For example, with getNextDelay = { it * 2 } the waits go 100, 200, 400.
        currentDelay = getNextDelay(currentDelay)
        isIdle = true
        if (!completed) {
            scheduleInternal()
        }
    }

    fun resume() {
        // The loop continues from the current delay, so any growth in the delay is kept rather
        // than reset.
        if (job?.isActive == true) {
            return
        }
        job = scope.launch { scheduleInternal() }
    }

    // Cancels the pending run and starts the next schedule() from the initial delay.
    fun reset() {
        job?.cancel()
        currentDelay = initialDelay
        isIdle = true
    }

    fun schedule() {
        // isIdle is false only from the start of a schedule() launch until its first action
        // returns, so calls in that window are ignored; later calls cancel the running loop and
        // restart it.
        if (!isIdle) {
            return
        }

        job?.cancel()
        job = scope.launch {
            currentDelay = initialDelay
            isIdle = false
            scheduleInternal()
        }
    }
}
