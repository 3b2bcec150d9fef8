/*
 * Holds one gallery cell: a rounded image view, an image loader bound to that view and its
 * progress indicator, and the theme background colour used as a placeholder. A click handler
 * assigned after construction supplies click binding and the GIF autoplay and square-crop
 * settings.
 */
package com.yandex.messaging.internal.view.timeline.galleryview

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.yandex.images.ImageManager
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.internal.view.timeline.MessageImageLoader
import com.yandex.messaging.views.GalleryRoundImageView
import di.Provider
import experiments.ExperimentConfig
import ru.yandex.mobile.gasstations.R
import themeutils.getColorFromAttr

class GalleryViewHolder(
    view: View,
    imageManager: Provider<ImageManager>,
    experimentConfig: ExperimentConfig,
    analytics: Analytics
) : RecyclerView.ViewHolder(view) {

    /**
     * Assigned after construction; while it is null, GIF autoplay reads as off.
     */
    var clickHandler: GalleryClickHandler? = null

    val imageView: GalleryRoundImageView = view.findViewById(R.id.gallery_item_view)

    /**
     * The autoplay lambda reads clickHandler at each call rather than at construction, so a
     * handler assigned later is seen.
     */
    val imageLoader: MessageImageLoader = MessageImageLoader(
        imageView, view.findViewById<ProgressIndicator>(R.id.progress_indicator),
        imageManager.get(),
        analytics,
        experimentConfig,
        isGifAutoplayEnabled = { clickHandler?.isGifAutoplayEnabled() ?: false },
        gifLoadingStrategy = MessageImageLoader.GifLoadingStrategy.NEVER
    )

    /**
     * Read once from the theme when the holder is created.
     */
    val backgroundColor: Int =
        view.context.getColorFromAttr(R.attr.messagingCommonBackgroundColor)

    interface GalleryClickHandler {

        fun bindImage(imageView: ImageView, image: PlainMessage.Image, width: Int, height: Int)

        fun isGifAutoplayEnabled(): Boolean

        fun isSquareCropEnabled(): Boolean
    }
}
