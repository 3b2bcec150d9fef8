/*
 * Shows one square photo tile in the media browser grid and opens the image viewer when it is
 * tapped. The constructor inflates the layout and connects a MessageImageLoader to the image and
 * progress views. bind loads a thumbnail sized to the tile. A tap looks up the tile's item through
 * itemsProvider, builds viewer arguments for it and its gallery, and hands them to the delegate.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.photos

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.ViewGroup
import com.yandex.images.ImageManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.internal.view.timeline.MessageImageLoader
import com.yandex.messaging.ui.imageviewer.ImageViewerArgs
import com.yandex.messaging.ui.imageviewer.ImageViewerInfo
import experiments.ExperimentConfig
import listutils.buildGallery
import collectionutils.toSingletonList
import viewutils.inflate
import kotlin.jvm.functions.Function0
import logging.ErrorLogger
import ru.yandex.mobile.gasstations.R
import mediabrowser.MediaBrowserAdapterItem
import mediabrowser.MediaBrowserArguments
import photosbrowser.PhotosBrowserDelegate
import photosbrowser.PhotosItem

class PhotosBrowserViewHolder(
    parent: ViewGroup,
    mediaBrowserArguments: MediaBrowserArguments,
    imageManager: ImageManager,
    private val itemsProvider: Function0<List<MediaBrowserAdapterItem>>,
    private val delegate: PhotosBrowserDelegate,
    private val analytics: Analytics,
    experimentConfig: ExperimentConfig
) : RecyclerView.ViewHolder(
    parent.inflate(R.layout.msg_vh_photos_browser_item)
) {

    val imageView: ImageView = itemView.findViewById(R.id.photos_browser_image)

    private val imageLoader: MessageImageLoader

    private val chatId = mediaBrowserArguments.chatId

    init {
        val progressIndicator: ProgressIndicator = itemView.findViewById(R.id.photos_browser_progress)

        imageLoader = MessageImageLoader(
            imageView,
            progressIndicator,
            imageManager,
            analytics,
            experimentConfig,
            { false },
            rounded = true
        )

        imageView.setOnClickListener { onImageClick() }
    }

    private fun onImageClick() {
        // The adapter position must index into the item list, which is fetched again from
        // itemsProvider on every call rather than cached.
        ErrorLogger.assertTrue(null, itemsProvider().size > bindingAdapterPosition)

        // Items that are not a PhotosItem are skipped, so tapping them does nothing.
        val item = itemsProvider()[bindingAdapterPosition]
        (item as? PhotosItem)?.let { photosItem ->
            val position = bindingAdapterPosition
            // The tile's laid-out width is used as both the shown image's width and its height
            // because tiles are square. It is asserted positive because the view has already been
            // drawn.
            val width = imageView.width
            ErrorLogger.assertTrue(null, width > 0)
            val imageInfo = ImageViewerInfo.Companion.create(
                name = photosItem.name,
                url = photosItem.url,
                apiUrl = photosItem.apiUrl,
                width = photosItem.width,
                height = photosItem.height,
                senderId = photosItem.senderId,
                imageUrl = photosItem.imageUrl,
                imageWidth = width,
                imageHeight = width,
                senderName = photosItem.senderName,
                senderPublicName = photosItem.senderPublicName,
                messageRef = LocalMessageRef(photosItem.messageTimestamp, null)
            )
            // Copies the transition name derived by imageInfo onto the view that openImageViewer
            // receives with it.
            imageView.transitionName = imageInfo.transitionName
            analytics.reportEvent(
                "photos_browser_item_clicked", mapOf(
                    "chatId" to chatId,
                    "position" to position
                )
            )

            // Calls buildGallery on the full item list with the clicked position and a predicate
            // that matches the clicked item's key.
            val gallery = getItems().buildGallery(position) {
                it.key == photosItem.itemKey
            }

            // Non-photo entries are dropped. Gallery entries are built without imageUrl or an
            // on-screen size, so only the clicked entry carries them.
            val images = gallery.filterIsInstance<PhotosItem>().map { item ->
                ImageViewerInfo.Companion.create(
                    name = item.name,
                    url = item.url,
                    apiUrl = item.apiUrl,
                    width = item.width,
                    height = item.height,
                    senderId = item.senderId,
                    senderName = item.senderName,
                    senderPublicName = item.senderPublicName,
                    messageRef = LocalMessageRef(item.messageTimestamp, null)
                )
            }

            // If the gallery yields no photos, the viewer still gets a one-element list that holds
            // only the clicked image.
            val imageViewerArgs = if (images.isEmpty()) {
                ImageViewerArgs.Companion.create(chatId, imageInfo, imageInfo.toSingletonList())
            } else {
                ImageViewerArgs.Companion.create(chatId, imageInfo, images)
            }
            delegate.openImageViewer(imageViewerArgs, imageView)
        }
    }

    /**
     * Invokes the provider again, so it returns the list as it is at call time.
     */
    fun getItems() = itemsProvider()

    /** Shows [item]'s image, as wide and high as the view is wide. */
    fun bind(item: PhotosItem) {
        // Before layout the width is 0, so the size falls back to the screen width divided by
        // SPAN_COUNT. For example, 1080 px / 3 = 360 px, which is loaded as 360×360.
        val size = imageView.width.takeIf { it > 0 } ?: imageView.resources.displayMetrics.widthPixels / SPAN_COUNT
        imageLoader.load(item.imageUrl, size, size)
    }

    companion object {
        /**
         * Divides the screen width to get the thumbnail size before layout.
         */
        const val SPAN_COUNT = 3
    }
}
