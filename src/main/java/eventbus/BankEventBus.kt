package eventbus

import events.BankEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** The SDK's screens tell each other of changes here, e.g. a balance a transfer changed. */
object BankEventBus {
    private val flow = MutableSharedFlow<BankEvent>(extraBufferCapacity = 16)

    val events: SharedFlow<BankEvent> = flow

    fun send(event: BankEvent) {
        flow.tryEmit(event)
    }
}
