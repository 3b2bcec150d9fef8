package core

import com.yandex.messaging.internal.authorized.chat.ChatTimelineController

/** Hands a chat's newest message to its observer each time it is read. */
class LastMessageListener(val observer: Observer) : ChatTimelineController.MessageListener {

    fun interface Observer {
        fun onLastMessage(message: MessageItem)
    }

    override fun onMessage(message: MessageItem) = observer.onLastMessage(message)
}
