package com.yandex.messaging.internal.avatar

import com.yandex.images.ImageCreator
import com.yandex.images.ImageManager
import com.yandex.messaging.internal.avatar.AvatarCreator

/** Starts loading an avatar image at its square size in pixels. */
class AvatarLoadingUtils(private val imageManager: ImageManager) {
    /** Draws the avatars of what has no image yet. */
    val avatarFactory = AvatarCreator()

    fun start(url: String, size: Int): ImageCreator = imageManager.load(url).width(size).height(size)
}
