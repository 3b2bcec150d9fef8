package com.yandex.messaging.internal.view.timeline

import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import com.yandex.images.CachedBitmap
import com.yandex.images.ImageCreator
import com.yandex.images.ImageDownloadCallback
import com.yandex.images.ImageError
import com.yandex.images.ImageManager
import com.yandex.images.utils.ScaleMode
import com.yandex.messaging.Analytics
import experiments.ExperimentConfig
import ru.yandex.mobile.gasstations.R

/**
 * Loads a message's image into [imageView], cropped to its size, with [progressIndicator] shown
 * until it is there; an image that fails to load gets a placeholder and an analytics event.
 * [isBlurred] images are not loaded.
 */
class MessageImageLoader(
    private val imageView: ImageView,
    private val progressIndicator: View?,
    private val imageManager: ImageManager,
    private val analytics: Analytics,
    experimentConfig: ExperimentConfig,
    private val isBlurred: () -> Boolean,
    rounded: Boolean,
) {
    private var request: ImageCreator? = null

    fun load(url: String, width: Int, height: Int) {
        request?.cancel()
        imageView.setImageDrawable(null)
        if (isBlurred()) return
        progressIndicator?.isVisible = true
        request = imageManager.load(url).width(width).height(height).scaleMode(ScaleMode.CENTER_CROP).also {
            it.into(imageView, object : ImageDownloadCallback() {
                override fun onImageLoaded(cachedBitmap: CachedBitmap) {
                    progressIndicator?.isVisible = false
                }

                override fun onFail(error: ImageError) {
                    progressIndicator?.isVisible = false
                    imageView.setImageResource(R.drawable.msg_ic_file_blank)
                    analytics.reportEvent("image_load_failed", "error", error.name)
                }
            })
        }
    }
}
