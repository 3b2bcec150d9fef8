package kd0

import com.yandex.images.ImageCreator
import com.yandex.images.ImageManager

/** Starts loading an avatar image at its square size in pixels. */
class AvatarLoadingUtils(private val imageManager: ImageManager) {
    fun start(url: String, size: Int): ImageCreator = imageManager.load(url).width(size).height(size)
}
