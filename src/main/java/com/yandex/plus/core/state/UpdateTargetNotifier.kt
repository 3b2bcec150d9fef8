package com.yandex.plus.core.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Hands the host's reload requests to the pay button and the plaque. */
public class UpdateTargetNotifier {
    private val events = MutableSharedFlow<Set<UpdateTargetEvent>>(extraBufferCapacity = 16)

    public fun updates(): Flow<Set<UpdateTargetEvent>> = events.asSharedFlow()

    public fun notifyUpdate(targets: Set<UpdateTargetEvent>) {
        events.tryEmit(targets)
    }
}
