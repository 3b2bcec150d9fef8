package loading

import disposable.Disposable

/** One subscriber of a chat's new messages; closing it leaves the manager. */
class MessagesSubscription(private val manager: MessagesSubscriptionManager) : Disposable {
    private var closed = false

    override fun close() {
        if (closed) return
        closed = true
        manager.unsubscribe()
    }
}
