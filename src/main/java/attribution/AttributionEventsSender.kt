package attribution

/** Sends the events that count for the install's attribution. */
fun interface AttributionEventsSender {
    fun send(event: String)
}
