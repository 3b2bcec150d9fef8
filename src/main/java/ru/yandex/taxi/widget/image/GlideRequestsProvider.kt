/*
 * Returns a Glide RequestManager for the image loader's context on each call.
 */
package ru.yandex.taxi.widget.image

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

internal class GlideRequestsProvider(private val loader: GlideImageLoader) : () -> RequestManager {
    override fun invoke(): RequestManager {
        return Glide.with(loader.context)
    }
}
