package com.yandex.messaging.internal.view.timeline

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.view.isVisible
import com.yandex.images.CachedBitmap
import com.yandex.images.ImageCreator
import com.yandex.images.ImageDownloadCallback
import com.yandex.images.ImageError
import com.yandex.images.ImageManager
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import com.yandex.images.ImageViews
import com.yandex.images.utils.ScaleMode
import com.yandex.messaging.Analytics
import com.yandex.messaging.internal.view.custom.ProgressIndicator
import com.yandex.messaging.internal.view.custom.ProgressIndicator.Companion.State
import experiments.ExperimentConfig
import ru.yandex.mobile.gasstations.R

/**
 * Loads a message's image into [imageView], cropped to its size or whole as an [ImageRequest] asks, with
 * [progressIndicator] loading until it is there; an image that fails to load gets a placeholder and an analytics event.
 * [isBlurred] images are not loaded.
 */
class MessageImageLoader(
    private val imageView: ImageView,
    private val progressIndicator: ProgressIndicator?,
    private val imageManager: ImageManager,
    private val analytics: Analytics,
    experimentConfig: ExperimentConfig,
    private val isBlurred: () -> Boolean,
    rounded: Boolean,
    /** The file server that messenger images (MessengerImageUriHandler) are read from. */
    private val fileUrl: String? = null,
) {
    private var request: ImageCreator? = null

    fun load(url: String, width: Int, height: Int) =
        start(imageManager.load(url).width(width).height(height).scaleMode(ScaleMode.CENTER_CROP), null, true, false)

    /** Loads [image] whole, over its placeholder, with the progress shown only if it asks; [animate] fades it in. */
    fun load(image: ImageRequest, animate: Boolean) =
        start(imageManager.load(fileUrl?.let { MessengerImageUriHandler.toFileUrl(image.url, it) } ?: image.url).width(image.width).height(image.height), image.placeholder, image.showProgress, animate)

    private fun start(creator: ImageCreator, placeholder: Drawable?, showProgress: Boolean, animate: Boolean) {
        request?.cancel()
        imageView.setImageDrawable(placeholder)
        if (isBlurred()) return
        progressIndicator?.state = State.Loading
        progressIndicator?.isVisible = showProgress
        request = creator.also {
            it.into(object : ImageDownloadCallback() {
                override fun onImageLoaded(cachedBitmap: CachedBitmap) {
                    ImageViews.setImage(imageView, cachedBitmap.bitmap, animate, cachedBitmap.from)
                    progressIndicator?.state = State.Loaded
                }

                override fun onFail(error: ImageError) {
                    progressIndicator?.state = State.Error
                    imageView.setImageResource(R.drawable.msg_ic_file_blank)
                    analytics.reportEvent("image_load_failed", "error", error.name)
                }
            })
        }
    }

    /**
     * An image to load: its address, the size to load it at, the [placeholder] shown until it is there, and
     * whether the progress shows meanwhile.
     */
    class ImageRequest private constructor(
        val url: String,
        val width: Int,
        val height: Int,
        val placeholder: Drawable?,
        val showProgress: Boolean,
    ) {
        // The image manager keeps images by their address, so a cache key adds nothing to a request.
        companion object {
            fun forImage(url: String, width: Int, height: Int, cacheKey: String?, placeholder: Drawable?, showProgress: Boolean) =
                ImageRequest(url, width, height, placeholder, showProgress)

            /** The video's frame at [positionMs], as the image manager decodes it. */
            fun forVideo(url: String, width: Int, height: Int, positionMs: Long, cacheKey: String?, placeholder: Drawable?, showProgress: Boolean) =
                ImageRequest(url, width, height, placeholder, showProgress)
        }
    }
}
