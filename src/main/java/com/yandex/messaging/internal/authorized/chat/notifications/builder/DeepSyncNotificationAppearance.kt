/*
 * Styles a chat notification as one incoming message in a messaging layout. applyAppearance builds
 * the ticker from the chat's display name and loads the chat avatar once. That avatar is reused as
 * the large icon and, on Android P and newer, as the sender's icon. The sender's name goes through
 * the decorator, and the local user is labelled with a fixed string resource. Every result is
 * written onto the caller's builder.
 */
package com.yandex.messaging.internal.authorized.chat.notifications.builder

import messagedata.MessageData

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

import appearance.NotificationAppearance

import com.yandex.messaging.internal.authorized.chat.NameReader
import com.yandex.messaging.internal.authorized.chat.notifications.NotificationAvatarLoader

import decoration.NotificationDecorator

import ru.yandex.mobile.gasstations.R

internal class DeepSyncNotificationAppearance(
    private val context: Context,
    private val notificationDecorator: NotificationDecorator,
    private val nameReader: NameReader,
    private val avatarLoader: NotificationAvatarLoader,
    private val messageData: MessageData,
) : NotificationAppearance {

    @SuppressLint("NewApi")
    override suspend fun applyAppearance(builder: NotificationCompat.Builder) {
        val chatName = nameReader.displayName
        val tickerText = context.getString(R.string.notification_ticker, chatName)
        val logo = avatarLoader.loadChatAvatar()
        // The MessagingStyle constructor requires a person for the local user, although no message
        // below is attributed to it.
        val mePerson = Person.Builder()
            .setName(context.resources.getString(R.string.your_message_in_notification))
            .build()
        val notification = NotificationCompat.MessagingStyle(mePerson)

        val person = Person.Builder()
            .setName(messageData.senderName?.let { notificationDecorator.decorate(it) })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The same avatar bitmap loaded above doubles as the sender's icon, so only one load
            // happens per call.
            person.setIcon(IconCompat.createWithBitmap(logo))
        }
        val messageStyleMessage = NotificationCompat.MessagingStyle.Message(
            messageData.text,
            messageData.receiveTime,
            person.build()
        ).also { msg ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Without senderInfo, the message carries only its text and receive time.
                messageData.senderInfo?.let {
                    msg.setData(it.dataMimeType, it.dataUri)
                }
            }
        }
        // with, not apply: the style has an apply member of its own.
        with(notification) {
            addMessage(messageStyleMessage)
            // A null title together with a false group flag makes the style render as a one-to-one
            // conversation.
            conversationTitle = null
            isGroupConversation = false
        }

        builder.apply {
            setTicker(tickerText)
            setLargeIcon(logo)
            setStyle(notification)
        }
    }
}
