/*
 * Turns each cursor row into a starred-list item and yields the items lazily into a sequence. Rows
 * without a local reference are skipped. For every kept row it derives a server reference, a
 * display text chosen by message type, and the own flag.
 */
package com.yandex.messaging.ui.starred

import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.entities.EmptyMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.ModeratedOutMessageData
import com.yandex.messaging.internal.entities.PollMessageData
import com.yandex.messaging.internal.entities.TextMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.entities.MessageData
import cursors.MessageCursor
import errors.ErrorLogger
import formatters.MessageTextFormatter
import ru.yandex.mobile.gasstations.R
import starredlist.StarredListItem

internal suspend fun SequenceScope<StarredListItem>.mapCursor(
    cursor: MessageCursor,
    source: StarredMessagesViewerDataSource
) {
    // The cursor is moved to each index explicitly, so all reads below refer to that row.
    for (position in 0 until cursor.count) {
        cursor.moveToPosition(position)
        val ref: LocalMessageRef? = cursor.localRef()
        if (ref != null) {
            val chatId = cursor.chatId()
            val flag = cursor.isOwn()
            // Rows the cursor marks as local get a null server reference, so tapping such an item
            // opens nothing.
            val serverRef: ServerMessageRef? = if (!cursor.isLocal()) {
                if (!cursor.isForwarded()) {
                    cursor.serverRef()
                } else {
                    // A forwarded message points at its original, using the original chat id and
                    // timestamp; with no original timestamp the reference is null.
                    cursor.originalTimestamp()?.let { ServerMessageRef(cursor.originalChatId(), it.toLong()) }
                }
            } else {
                null
            }
            val messageData: MessageData = cursor.messageData()
            val text: String? = if (messageData is TextMessageData) {
                messageData.text
            } else if (messageData is VoiceMessageData) {
                MessageTextFormatter.mediaText(messageData as MediaMessageData, source.context)
            } else if (messageData is MediaMessageData) {
                MessageTextFormatter.mediaText(messageData, source.context)
            } else if (messageData is PollMessageData) {
                val title = messageData.title ?: ""
                "📊 " + title
            } else if (messageData !is EmptyMessageData) {
                if (messageData is ModeratedOutMessageData) {
                    source.context.getString(R.string.messenger_moderated_out_message_text)
                } else {
                    // Any other data type is reported as unexpected and shown with empty text
                    // instead of failing.
                    ErrorLogger.reportUnexpected()
                    ""
                }
            } else {
                ""
            }
            val displayText = text ?: ""
            yield(StarredListItem(ref, serverRef, chatId, displayText, flag))
        }
    }
}
