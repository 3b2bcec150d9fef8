package com.yandex.messaging.ui.calls

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import timing.CallDuration

// Emits the current call duration on every tick while the timer is running.
internal fun CallTimer.callDurationFlow(): Flow<CallDuration> = flow {
    // The loop also ends when the collecting coroutine is cancelled.
    while (currentCoroutineContext().isActive) {
        // Checked before every emit, so the flow completes instead of emitting once startTime
        // becomes null.
        if (startTime == null) break
        emit(CallDuration(currentDuration()))
        delay(tickInterval)
    }
}
