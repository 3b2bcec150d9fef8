package com.yandex.messaging.internal.authorized.chat.notifications

import updates.AuthorizedComponent
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import chatinfo.ChatInfoUseCase
import chats.PersistentChat
import com.yandex.images.ImageManager
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.chat.ChatsRepository
import com.yandex.messaging.internal.authorized.UserComponent
import com.yandex.messaging.internal.authorized.chat.NameReader
import com.yandex.messaging.internal.authorized.chat.notifications.builder.DeepSyncNotificationAppearance
import com.yandex.messaging.internal.authorized.userInfo
import com.yandex.messaging.internal.avatar.AvatarCreator
import com.yandex.messaging.internal.entities.transport.HistoryRequest
import com.yandex.messaging.internal.storage.MessengerCacheStorage
import com.yandex.messaging.internal.suspend.extensions.execute
import coroutines.DispatcherProvider
import cursors.MessageCursor
import decoration.NotificationDecorator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import messagedata.MessageData
import messages.MessageHandler
import messenger.AppInitializer
import messenger.ChatIntentProvider
import ru.yandex.mobile.gasstations.R
import com.yandex.messaging.chat.BusinessAddresseeIdCalculator

/**
 * Tells the user of a chat's newest message: a notification on the SDK's channel, keyed by the
 * chat's id, whose tap opens the chat through the host's chat intent. The chat's and the sender's
 * names, as the server gives them, are kept in the cache, where the notification's names and
 * avatars are read.
 */
class ChatNotificationPublisher(
    private val context: Context,
    private val chatIntentProvider: ChatIntentProvider,
    private val cacheStorage: MessengerCacheStorage,
    private val dispatchers: DispatcherProvider,
    private val chatInfoUseCase: ChatInfoUseCase,
) {
    private val imageManager by lazy { ImageManager(context) }

    /** Reads the chat's newest message from the server and shows it; a chat without one shows nothing. */
    suspend fun publish(user: UserComponent, chatId: String) {
        val history = HistoryRequest().apply {
            this.chatId = chatId
            limit = 1
        }.execute(user.socketConnection(), Dispatchers.IO)
        val messages = history.chats?.firstOrNull()?.messages?.mapNotNull { it.serverMessage }.orEmpty()
        val cursor = MessageCursor(messages, user.guid())
        if (!cursor.moveToPosition(messages.lastIndex)) return
        val chat = chatInfoUseCase.execute(ChatRequests.existing(chatId)).first()
        val senderId = messages.last().serverMessageInfo.from?.userId
        val sender = senderId?.let { user.userInfo(it) }
        val tap = PendingIntent.getActivity(
            context,
            chatId.hashCode(),
            chatIntentProvider.chatIntent(chatId, null),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val builder = NotificationCompat.Builder(context, AppInitializer.CHANNEL_ID)
            .setSmallIcon(R.drawable.msg_ic_create_chat_white)
            .setContentIntent(tap)
            .setAutoCancel(true)
        withContext(dispatchers.io) {
            val database = cacheStorage.database
            database.transaction { db ->
                db.chatsDao().insertChat(db.getChatInternalId(chatId), chatId, chat.name)
                sender?.let { db.usersDao().putUser(it.guid, it.displayName, 0) }
            }
            val message = LastMessageFunction(MessageHandler(database.usersStorage)).invoke(cursor)
            val nameReader = NameReader(context, chat, database, ChatsRepository(dispatchers, database, BusinessAddresseeIdCalculator()))
            val avatarLoader = NotificationAvatarLoader(context, nameReader, PersistentChat(chatId), database, imageManager, AvatarCreator())
            DeepSyncNotificationAppearance(
                context, NotificationDecorator(), nameReader, avatarLoader, MessageData(message.displayName, message.text, message.time),
            ).applyAppearance(builder)
        }
        NotificationManagerCompat.from(context).notify(chatId, NOTIFICATION_ID, builder.build())
    }

    /** A chat's notification shows what [publish] read from the server; a seen marker the cache moved changes nothing shown. */
    fun onSeenMarkerChanged(change: AuthorizedComponent) = Unit

    /** Nor does a change of the cached timeline: pushes publish its notification. */
    fun onTimelineChanged(change: AuthorizedComponent) = Unit

    private companion object {
        /** With the chat's id as the tag, one notification a chat. */
        const val NOTIFICATION_ID = 1
    }
}
