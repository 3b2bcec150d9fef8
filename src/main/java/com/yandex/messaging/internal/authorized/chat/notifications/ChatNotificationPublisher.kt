package com.yandex.messaging.internal.authorized.chat.notifications

import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.authorized.UserInfoResolver
import com.yandex.messaging.internal.authorized.userInfoFlow
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.suspend.extensions.execute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import messenger.AppInitializer
import messenger.ChatIntentProvider
import ru.yandex.mobile.gasstations.R

/**
 * Tells the user of a chat's newest message: a notification on the SDK's channel, keyed by the
 * chat's id, whose tap opens the chat through the host's chat intent.
 */
class ChatNotificationPublisher(
    private val context: Context,
    private val chatIntentProvider: ChatIntentProvider,
) {

    /** Reads the chat's newest message from the server and shows it; a chat without one shows nothing. */
    suspend fun publish(user: UserComponent, chatId: String) {
        val history = HistoryRequest().apply {
            this.chatId = chatId
            limit = 1
        }.execute(user.socketConnection(), Dispatchers.IO)
        val message = history.chats?.firstOrNull()?.messages?.lastOrNull()?.serverMessage ?: return
        val sender = message.serverMessageInfo.from?.userId
            ?.let { UserInfoResolver(user.authorizedApiCalls()).userInfoFlow(it).first().displayName }
        val tap = PendingIntent.getActivity(
            context,
            chatId.hashCode(),
            chatIntentProvider.chatIntent(chatId, null),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, AppInitializer.CHANNEL_ID)
            .setSmallIcon(R.drawable.msg_ic_create_chat_white)
            .setContentTitle(sender)
            .setContentText(message.clientMessage.plain?.text?.messageText)
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(chatId, NOTIFICATION_ID, notification)
    }

    private companion object {
        /** With the chat's id as the tag, one notification a chat. */
        const val NOTIFICATION_ID = 1
    }
}
