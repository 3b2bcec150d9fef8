package timeline

import core.MessageItem

/** Walks a chat's timeline, newest message first. */
class TimelineCursor(private val items: List<MessageItem>) {
    private var position = -1

    fun moveToPosition(position: Int): Boolean {
        this.position = position
        return position in items.indices
    }

    fun isPending() = items[position].isPending

    /** A message the server has placed in the chat. */
    fun isServerMessage() = items[position].timestamp >= 0
}
