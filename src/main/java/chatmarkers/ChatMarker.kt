package chatmarkers

/** A point in a chat's history that the user has seen or marked: the message's timestamp. */
class ChatMarker(val timestamp: Long)
