package com.yandex.messaging.internal.authorized.chat.notifications

import android.service.notification.StatusBarNotification

/** Keys of the messenger's published notifications. */
object NotificationTags {
    /** The key of [notification]: its tag, or its id when it has no tag. */
    fun parse(notification: StatusBarNotification): String = notification.tag ?: notification.id.toString()
}
