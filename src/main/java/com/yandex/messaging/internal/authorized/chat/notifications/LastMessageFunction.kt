/*
 * Adapts a message cursor into a plain function: invoking it reads the cursor's current message
 * with the given handler and returns a PlaceholderInfo.
 */
package com.yandex.messaging.internal.authorized.chat.notifications

import cursors.MessageCursor
import messages.MessageHandler
import messages.PlaceholderInfo

internal class LastMessageFunction(private val messageHandler: MessageHandler) : Function1<MessageCursor, PlaceholderInfo> {
    override fun invoke(cursor: MessageCursor): PlaceholderInfo = cursor.readMessage(messageHandler)
}
