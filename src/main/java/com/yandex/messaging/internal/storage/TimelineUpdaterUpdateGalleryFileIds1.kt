/*
 * Per-row callback that replaces the gallery items of one message. It does not decode the cursor's
 * data; instead it loads the stored JSON by chat id and timestamp and decodes it as
 * GalleryMessageData with a Moshi adapter. It swaps in the new items, re-encodes the data and
 * writes it back at the same chat id and timestamp. It then records a timeline change for the
 * chat.
 */
package com.yandex.messaging.internal.storage

import callpermission.CallPermissionUtils
import com.squareup.moshi.JsonAdapter
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.message.PlainMessage
import errorlogging.ErrorLogger
import java.io.IOException
import kotlin.jvm.internal.Lambda
import storageentities.MessageCursor

internal class TimelineUpdaterUpdateGalleryFileIds1(
    val timelineUpdater: TimelineUpdater,
    val chatInternalId: Long,
    val timestampForUpdate: Long,
    val items: Array<PlainMessage.Item>
) : Lambda<Boolean>(1), (MessageCursor) -> Boolean {

    override fun invoke(cursor: MessageCursor): Boolean {
        val data = timelineUpdater.messagesStorage.findMessageData(chatInternalId, timestampForUpdate)
        ErrorLogger.verify(null, data)
        // Returns false with no write when no data is stored at that timestamp.
        if (data == null) {
            return false
        }
        val jsonAdapter: JsonAdapter<GalleryMessageData> = timelineUpdater.moshi.adapter(GalleryMessageData::class.java)
        try {
            // JSON that decodes to null also returns false without a write.
            val messageData = jsonAdapter.fromJson(data) ?: return false
            messageData.items = items
            val updatedData = jsonAdapter.toJson(messageData)
            timelineUpdater.messagesStorage.updateMessageDataAt(chatInternalId, timestampForUpdate, updatedData)
            // The timeline change is keyed by the cursor's row id, while the write above targets
            // the chat id and timestamp.
            val change = timelineUpdater.changeBuilder.messageDataChanged(chatInternalId, cursor.rowId(), updatedData)
            timelineUpdater.changesCollector.markTimelineChanged(chatInternalId, change)
        } catch (e: IOException) {
            // A parsing failure is only logged; the message still counts as handled.
            CallPermissionUtils.log("TimelineUpdater", "gallery message data parsing failed")
        }
        return true
    }
}
