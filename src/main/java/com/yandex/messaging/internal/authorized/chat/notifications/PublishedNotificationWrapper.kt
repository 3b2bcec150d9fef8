/*
 * Wraps a posted status bar notification, copying its id and tag, and parses its notification key
 * only when lazyKey is first read.
 */
package com.yandex.messaging.internal.authorized.chat.notifications

import android.service.notification.StatusBarNotification

class PublishedNotificationWrapper(val notification: StatusBarNotification) {

    val notificationId: Int = notification.id
    val lazyKey: Lazy<String> = kotlin.lazy { NotificationTags.parse(notification) }
    val tag: String? = notification.tag
}
