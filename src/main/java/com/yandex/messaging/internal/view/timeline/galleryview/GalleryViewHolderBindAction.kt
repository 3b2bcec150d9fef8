/*
 * Deferred bind step for a gallery cell: when invoked it sizes the request from the image view's
 * current dimensions, builds an animated or static image request with the holder's background
 * colour as placeholder, starts the load and installs a click listener with the same size.
 */
package com.yandex.messaging.internal.view.timeline.galleryview

import android.graphics.drawable.ColorDrawable
import com.yandex.messaging.internal.entities.message.PlainMessage
import com.yandex.messaging.internal.view.timeline.MessageImageLoader
import gallery.GalleryClickListener

internal class GalleryViewHolderBindAction(
    private val actualIsSquare: Boolean,
    private val holder: GalleryViewHolder,
    private val image: PlainMessage.Image,
    private val uri: String,
    private val clickHandler: GalleryViewHolder.GalleryClickHandler
) : () -> Unit {

    override fun invoke() {
        val width: Int
        val height: Int
        // Square mode uses the shorter side for both dimensions, e.g. a 300×200 view requests
        // 200×200.
        if (actualIsSquare) {
            width = minOf(holder.imageView.width, holder.imageView.height)
            height = width
        } else {
            width = holder.imageView.width
            height = holder.imageView.height
        }
        // Only animated images pass the file byte size to the request.
        val request = if (image.animated) {
            MessageImageLoader.ImageRequest.ImageRequestFactory.forAnimated(
                url = uri,
                width = width,
                height = height,
                byteSize = image.fileInfo.size,
                source = image.fileInfo.source,
                placeholder = ColorDrawable(holder.backgroundColor)
            )
        } else {
            MessageImageLoader.ImageRequest.ImageRequestFactory.forStatic(
                url = uri,
                width = width,
                height = height,
                source = image.fileInfo.source,
                placeholder = ColorDrawable(holder.backgroundColor)
            )
        }
        holder.imageLoader.load(request, false)
        // The listener receives the size actually requested, so clicks see the same dimensions as
        // the load.
        holder.imageView.setOnClickListener(GalleryClickListener(clickHandler, holder, image, width, height))
    }
}
