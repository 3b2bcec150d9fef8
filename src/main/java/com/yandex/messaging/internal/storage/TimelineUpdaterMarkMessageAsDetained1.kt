/*
 * Per-row callback that sets a detention reason on one message. For the row under the cursor it
 * decodes the message data, sets the reason and re-serializes it. It writes the JSON back by row
 * id and records the resulting timeline change with the changes collector.
 */
package com.yandex.messaging.internal.storage

import com.yandex.messaging.internal.entities.MessageData
import kotlin.jvm.internal.Lambda
import storageentities.MessageCursor

internal class TimelineUpdaterMarkMessageAsDetained1(
    val reason: Int,
    val timelineUpdater: TimelineUpdater,
    val chatInternalId: Long
) : Lambda<Boolean>(1), (MessageCursor) -> Boolean {

    override fun invoke(cursor: MessageCursor): Boolean {
        val data: MessageData = cursor.messageData()
        data.detentionReason = reason
        val changedData = timelineUpdater.serializer.toJson(data)
        val rowId = cursor.rowId()
        timelineUpdater.messagesStorage.updateMessageData(rowId, changedData)
        val timelineChange = timelineUpdater.changeBuilder.messageDataChanged(chatInternalId, rowId, changedData)
        timelineUpdater.changesCollector.markTimelineChanged(chatInternalId, timelineChange)
        // Every row is reported as handled; no branch returns false.
        return true
    }
}
