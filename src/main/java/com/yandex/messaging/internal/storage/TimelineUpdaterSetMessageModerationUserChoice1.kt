/*
 * Per-row callback that stores the user's moderation choice on one message. It decodes the
 * cursor's message data, sets the choice, re-serializes it and writes it back by row id. It then
 * records the timeline change for the chat with the changes collector.
 */
package com.yandex.messaging.internal.storage

import com.yandex.messaging.internal.entities.MessageData
import kotlin.jvm.internal.Lambda
import storageentities.MessageCursor

internal class TimelineUpdaterSetMessageModerationUserChoice1(
    val choice: Boolean,
    val timelineUpdater: TimelineUpdater,
    val chatInternalId: Long
) : Lambda<Boolean>(1), (MessageCursor) -> Boolean {

    override fun invoke(cursor: MessageCursor): Boolean {
        val data: MessageData = cursor.messageData()
        data.moderationUserChoice = choice
        val changedData = timelineUpdater.serializer.toJson(data)
        val rowId = cursor.rowId()
        timelineUpdater.messagesStorage.updateMessageData(rowId, changedData)
        val change = timelineUpdater.changeBuilder.messageDataChanged(chatInternalId, rowId, changedData)
        timelineUpdater.changesCollector.markTimelineChanged(chatInternalId, change)
        // Every row is reported as handled; no branch returns false.
        return true
    }
}
