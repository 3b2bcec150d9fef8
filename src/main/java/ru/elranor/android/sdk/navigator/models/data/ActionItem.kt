package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable

/**
 * @property logoUrl Ссылка на изображение иконки.
 * @property actionUrl Ссылка действия.
 * @property warningText Текст предупреждения.
 */
data class ActionItem(
    val title: String,
    val value: String,
    val description: String,
    val logoUrl: String?,
    val actionUrl: String?,
    val warningText: String?
) : Serializable
