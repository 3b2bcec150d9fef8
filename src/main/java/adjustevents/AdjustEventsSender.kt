package adjustevents

/** Sends a marketing event by its name. */
fun interface AdjustEventsSender {
    fun send(event: String)
}
