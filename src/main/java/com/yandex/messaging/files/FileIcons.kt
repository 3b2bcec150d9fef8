package com.yandex.messaging.files

import androidx.annotation.DrawableRes
import ru.yandex.mobile.gasstations.R

/** The icon of a file by its name's extension: an image's, else the blank file's. */
class FileIcons {
    @DrawableRes
    fun icon(fileName: String?): Int = when (fileName?.substringAfterLast('.', "")?.lowercase()) {
        "png", "jpg", "jpeg", "gif", "webp" -> R.drawable.msg_ic_file_image
        else -> R.drawable.msg_ic_file_blank
    }

    /** The icon of a file of the mime type: an image's, else none known. */
    @DrawableRes
    fun getIcon(mimeType: String?): Int? = if (mimeType?.startsWith("image/") == true) R.drawable.msg_ic_file_image else null
}
