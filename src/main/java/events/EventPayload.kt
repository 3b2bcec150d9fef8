package events

/** An event of the map plugin's streams: its type and what it carries. */
object EventPayload {
    fun event(type: String, data: Any?) = mapOf("type" to type, "data" to data)
}
