package timeline

import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.MessageData

/** A message of a chat as the cache keeps it, known at the server by [ref]. */
class MessageContent(val ref: ServerMessageRef, private val data: MessageData, private val isForwarded: Boolean = false) {
    /** Hands the message to [handler]; its answer is the handler's. */
    fun dispatch(handler: MessageDataHandler): Any = handler.handleDataWrapper(DataWrapper(data, isForwarded), false)
}

/** A message's content, and whether it was forwarded from another chat. */
class DataWrapper(val data: MessageData, val isForwarded: Boolean)
