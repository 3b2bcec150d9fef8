/*
 * Per-row callback that overwrites a message's stored data with a ready JSON string and records
 * the matching timeline change. The string is written exactly as given, without decoding.
 */
package com.yandex.messaging.internal.storage

import kotlin.jvm.internal.Lambda
import storageentities.MessageCursor

internal class TimelineUpdaterUpdateMessageData1(
    val timelineUpdater: TimelineUpdater,
    val messageDataString: String,
    val chatInternalId: Long
) : Lambda<Boolean>(1), (MessageCursor) -> Boolean {

    override fun invoke(cursor: MessageCursor): Boolean {
        // Deleted rows are skipped and return false, so they get no write and no change record.
        if (!cursor.isDeleted()) {
            val rowId = cursor.rowId()
            timelineUpdater.messagesStorage.updateMessageData(rowId, messageDataString)
            val change = timelineUpdater.changeBuilder.messageDataChanged(chatInternalId, rowId, messageDataString)
            timelineUpdater.changesCollector.markTimelineChanged(chatInternalId, change)
            return true
        }
        return false
    }
}
