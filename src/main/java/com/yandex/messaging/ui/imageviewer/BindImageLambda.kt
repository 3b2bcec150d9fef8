/*
 * Builds an image or video load request for one viewer item and starts it on the holder's image
 * loader, with the requested size clamped to the screen.
 */
package com.yandex.messaging.ui.imageviewer

import android.graphics.drawable.Drawable
import com.yandex.messaging.internal.view.timeline.MessageImageLoader
import display.ThemeUtils
import imageviewer.ImageViewerItem

class BindImageLambda(
    private val viewHolder: ImageViewerAdapter.ViewHolder,
    val item: ImageViewerItem
) : Function1<Drawable?, Unit> {
    override fun invoke(preview: Drawable?) {
        // the image is not requested larger than the screen
        val screenSize = ThemeUtils.screenSize(viewHolder.adapter.context)
        // Each side is clamped on its own: a 4000×3000 image on a 1080×2340 screen is requested at
        // 1080×2340.
        val width = minOf(item.info.width, screenSize.x)
        val height = minOf(item.info.height, screenSize.y)

        val request = if (item.info.isVideo) {
            MessageImageLoader.ImageRequest.forVideo(
                item.info.url,
                width,
                height,
                0L,
                item.info.cacheKey,
                preview,
                preview == null
            )
        } else {
            MessageImageLoader.ImageRequest.forImage(
                item.info.url,
                width,
                height,
                item.info.cacheKey,
                preview,
                preview == null
            )
        }
        viewHolder.imageLoader.load(request, false)
    }
}
