/*
 * Per-row callback that sets a new file id on a media file message. It casts the cursor's message
 * data to MediaFileMessageData, sets the id, re-serializes it and writes it back by row id. It
 * then records the timeline change for the chat.
 */
package com.yandex.messaging.internal.storage

import com.yandex.messaging.internal.entities.MediaFileMessageData
import com.yandex.messaging.internal.entities.MessageData
import kotlin.jvm.internal.Lambda
import storageentities.MessageCursor

internal class TimelineUpdaterUpdateMediaFileId1(
    val fileId: String,
    val timelineUpdater: TimelineUpdater,
    val chatInternalId: Long
) : Lambda<Boolean>(1), (MessageCursor) -> Boolean {

    override fun invoke(cursor: MessageCursor): Boolean {
        val rowId = cursor.rowId()
        val data: MessageData = cursor.messageData()
        val messageData = data as? MediaFileMessageData
        // Rows whose data is any other message type return false and are left unwritten.
        if (messageData == null) {
            return false
        }
        messageData.fileId = fileId
        val changedData = timelineUpdater.serializer.toJson(messageData)
        timelineUpdater.messagesStorage.updateMessageData(rowId, changedData)
        val change = timelineUpdater.changeBuilder.messageDataChanged(chatInternalId, rowId, changedData)
        timelineUpdater.changesCollector.markTimelineChanged(chatInternalId, change)
        return true
    }
}
