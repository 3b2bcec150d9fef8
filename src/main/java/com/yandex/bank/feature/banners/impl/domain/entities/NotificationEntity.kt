/*
 * Describes a notification widget: its texts, an optional button and action, a payload string, and
 * per-theme colours with an optional image that is either a title or a background picture.
 */
package com.yandex.bank.feature.banners.impl.domain.entities

import notification.NotificationId

data class NotificationEntity(
    val id: NotificationId,
    val title: String,
    val description: String?,
    val button: Button?,
    val action: String?,
    val darkTheme: Theme?,
    val lightTheme: Theme?,
    val isClosable: Boolean,
    val payload: String?
) {
    data class Theme(
        val backgroundColor: String,
        val titleTextColor: String?,
        val descriptionTextColor: String?,
        val image: Image?
    )

    data class Image(
        val type: Type,
        val url: String
    ) {
        enum class Type {
            TITLE,
            BACKGROUND
        }
    }

    data class Button(
        val text: String,
    )
}
