/*
 * Runs a shimmer's timed lifecycle and reports each status to a callback: Initial, then after
 * pendingDelay either Hidden if already stopped, or Pending, then Visible after visibleDelay. Once
 * stop() is called it emits Hidden after the rest of the minimum duration, and finish() forces
 * Hidden at once. Each init call cancels the previous caller's job and resets both flags.
 */
package com.yandex.bank.widgets.common.shimmer

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.job

class ShimmerHandlerImpl(
    private val timeouts: ShimmerTimeouts
) : ShimmerHandler {

    private val stopped = MutableStateFlow(false)
    private val finished = MutableStateFlow(false)

    private var job: Job? = null

    override suspend fun initShimmerTimeoutsWithCollect(
        block: (ShimmerTimerStatus) -> Unit
    ) {
        // Cancels the coroutine of the previous call before its shared flags are reset.
        job?.cancel()
        stopped.value = false
        finished.value = false

        job = coroutineContext.job

        flow {
            emit(ShimmerTimerStatus.Initial(timeouts))
            delay(timeouts.pendingDelay)
            if (stopped.value) {
                emit(ShimmerTimerStatus.Hidden(timeouts))
            } else {
                emit(ShimmerTimerStatus.Pending(timeouts))
                delay(timeouts.visibleDelay)
                emit(ShimmerTimerStatus.Visible(timeouts))
                // For example, minShimmerDuration 1000 and visibleDelay 300 give 700 ms; a
                // negative difference is clamped to 0.
                val delayEnd = (timeouts.minShimmerDuration - timeouts.visibleDelay)
                    .takeIf { it >= 0 }
                    ?: 0L
                if (stopped.value) {
                    delay(delayEnd)
                    emit(ShimmerTimerStatus.Hidden(timeouts))
                } else {
                    // Keeps the shimmer visible for the rest of its minimum duration once stopped
                    stopped.collect {
                        // The false value seen first is skipped, and since StateFlow collection
                        // never ends, this runs until the job is cancelled.
                        if (it) {
                            delay(delayEnd)
                            emit(ShimmerTimerStatus.Hidden(timeouts))
                        }
                    }
                }
            }
        }.combineTransform(finished) { status, isFinished ->
            when {
                // Once finished is set, every further status becomes Hidden.
                isFinished -> emit(ShimmerTimerStatus.Hidden(timeouts))
                else -> emit(status)
            }
        }.collect(ShimmerStatusCollector(block))
    }

    override fun finish() {
        finished.value = true
    }

    override fun getStatus(): ShimmerTimerStatus {
        // Always returns Initial, whatever the running flow has emitted.
        return ShimmerTimerStatus.Initial(timeouts)
    }

    override fun stop() {
        stopped.value = true
    }

    /**
     * Forwards each emitted status to the callback.
     */
    private class ShimmerStatusCollector(
        private val block: (ShimmerTimerStatus) -> Unit
    ) : FlowCollector<ShimmerTimerStatus> {
        override suspend fun emit(value: ShimmerTimerStatus) {
            block(value)
        }
    }
}
