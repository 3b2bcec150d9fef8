package timeline

import com.yandex.messaging.internal.entities.RemovedMessageData
import com.yandex.messaging.internal.entities.TechBaseMessage
import com.yandex.messaging.internal.entities.UnsupportedMessageData
import java.util.Date

/** Told a timeline entry by its kind: a message with content, or an entry that has none to show. */
interface MessageDataHandler {
    fun handleDataWrapper(dataWrapper: DataWrapper, isContinuation: Boolean): Any

    fun onUnsupportedMessage(timestamp: Date, text: String, unsupportedMessageData: UnsupportedMessageData): Any

    fun onDateMarker(date: Date): Any

    fun onTechBaseMessage(timestamp: Date, techBaseMessage: TechBaseMessage, chatId: String, isWaitingForData: Boolean): Any

    fun onRemovedMessage(timestamp: Date, data: RemovedMessageData): Any
}
