package photosbrowser

import android.view.View
import com.yandex.messaging.ui.imageviewer.ImageViewerArgs
import mediabrowser.MediaBrowserDataItem

/** An image of the chat: its file's name, address, id and size, its sender, and its thumbnail's address. */
data class PhotosItem(
    override val messageTimestamp: Long,
    val name: String?,
    val url: String,
    val apiUrl: String,
    val width: Int,
    val height: Int,
    val senderId: String?,
    val imageUrl: String,
    val senderName: String?,
    val senderPublicName: String?,
) : MediaBrowserDataItem {
    val itemKey: Any get() = key
}

/** Opens the image viewer from a photo's [view]. */
fun interface PhotosBrowserDelegate {
    fun openImageViewer(args: ImageViewerArgs, view: View)
}
