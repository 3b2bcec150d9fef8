/*
 * Loads a background image into an ImageView with Coil. The URL is resolved with the BACKGROUND
 * preset, the request scales the image to fill the view, and loaded drawables go to
 * ImageViewTarget. FetchListener receives this fetcher, the URL, the fallback color, the system
 * animation scale and a lazy color placeholder, so it handles the request's outcomes.
 */
package com.yandex.bank.feature.savings.internal.screens.common

import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.widget.ImageView
import background.FetchListener
import coil.request.ImageRequest
import coil.size.Scale
import com.yandex.bank.core.utils.ext.provideImageLoader
import imageurl.ImageUrlResolver
import imageurl.ImageUrlSpec
import k4.d_2

class SavingsAccountBackgroundFetcher {

    /**
     * Public mutable fields passed to FetchListener along with this instance; nothing in this
     * class writes them.
     */
    var lastUrl = ""
    var lastFallbackColor = -1

    fun fetch(
        url: String?,
        fallbackColor: Int,
        target: ImageView,
    ) {
        val context = target.context
        // System animator duration scale, or 1 when the setting is absent; it is only passed on to
        // FetchListener.
        val animationScale = Settings.Global.getFloat(
            context.contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE,
            1f,
        )
        // Built only when first read and without locking, so it must be read from one thread.
        val placeholder = lazy(LazyThreadSafetyMode.NONE) {
            ColorDrawable(fallbackColor)
        }
        // A null url leaves image null, and the request is still built and enqueued with null
        // data.
        val image = url?.let { ImageUrlResolver.resolve(it, ImageUrlSpec.Presets.BACKGROUND, context) }
        val imageLoader = provideImageLoader()
        val request = ImageRequest.Builder(context)
            .data(image)
            .target(ImageViewTarget(target))
            .scale(scale = Scale.FILL)
            .listener(FetchListener(this, url, fallbackColor, animationScale, placeholder))
            .build()
        imageLoader.enqueue(request)
    }

    private class ImageViewTarget(
        private val view: ImageView,
    ) : d_2 {
        /**
         * Shows the loaded drawable and starts it if it is animatable.
         */
        override fun a(result: Drawable) {
            view.setImageDrawable(result)
            (result as? Animatable)?.start()
        }

        /**
         * b and c do nothing, so the view keeps whatever drawable it already shows.
         */
        override fun b(drawable: Drawable?) {
        }

        override fun c(drawable: Drawable?) {
        }

        override fun d(): Drawable? = view.drawable
    }
}
