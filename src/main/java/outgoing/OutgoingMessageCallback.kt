package outgoing

/** Hears how sending a message ended. */
interface OutgoingMessageCallback {
    fun onSent()

    fun onError()
}
