package core

import com.yandex.messaging.internal.entities.MessageData

/**
 * A message of a chat's timeline as its readers get it: its timestamp in the chat (-1 while it is
 * only on this device), author, data, and whether it still waits to be sent.
 */
class MessageItem(val timestamp: Long, val authorId: String, val data: MessageData?, val isPending: Boolean)
