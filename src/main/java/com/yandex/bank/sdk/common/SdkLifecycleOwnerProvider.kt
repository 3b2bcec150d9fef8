/*
 * Observes lifecycle events and pushes each event's source owner into a shared flow that keeps the
 * most recent owner.
 */
package com.yandex.bank.sdk.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class SdkLifecycleOwnerProvider : LifecycleEventObserver {

    private val events: MutableSharedFlow<LifecycleOwner> =
        MutableSharedFlow(
            replay = 1,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The event type is ignored. Because the flow drops the oldest value on overflow, this
        // non-suspending emit always succeeds.
        events.tryEmit(source)
    }
}
