package imageviewer

import com.yandex.messaging.internal.authorized.chat.ChatRegistry
import com.yandex.messaging.ui.imageviewer.ImageViewerInfo

/** A page of the image viewer: the image it shows, with what may be done with its message, the file's path on this device and the message's date, where known. */
class ImageViewerItem(
    val info: ImageViewerInfo,
    val actions: ChatRegistry.MessageActions? = null,
    val path: String? = null,
    val date: String? = null,
)
