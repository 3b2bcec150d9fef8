/*
 * Builds avatar bitmaps for a TaskExecutor from its url, size and style, using awaitCachedBitmap
 * on the ImageManager and shaping the image with AvatarCreator. loadAvatarCachedBitmap falls back
 * to a generated placeholder from the task's color and user id when there is no url or no bitmap,
 * so it never returns null. The ImageManager is taken from its dagger.Lazy on first use.
 */
package com.yandex.messaging.internal.avatar

import android.net.Uri
import com.yandex.images.ImageManager
import com.yandex.images.d_2
import dimens.dpToPx
import imageloader.awaitCachedBitmap
import textutils.placeholderText

class MessengerAvatarLoader(
    private val imageManagerProvider: dagger.Lazy<ImageManager>,
    private val avatarCreator: AvatarCreator
) {

    init {
        dpToPx(16)
    }

    private val imageManager by lazy { imageManagerProvider.get() }

    suspend fun cachedBitmap(task: TaskExecutor): d_2? {
        // A task without a url returns null at once, which sends loadAvatarCachedBitmap to the
        // placeholder.
        val url = task.url ?: return null

        val size = task.size
        val request = imageManager.load(url)
            .m(size)
            .height(size)
        val cached = awaitCachedBitmap(request)
        val bitmap = cached?.bitmap
        if (bitmap != null) {
            // Rounded uses the style's own radius. The result keeps the cached value's b and c
            // fields.
            val modifiedBitmap = when (val style = task.style) {
                is AvatarStyle.Circle -> avatarCreator.circle(bitmap, size)
                is AvatarStyle.Rounded -> avatarCreator.rounded(bitmap, size, style.radius)
            }
            return d_2(modifiedBitmap, null, cached.b, cached.c)
        }
        return null
    }

    suspend fun loadAvatarCachedBitmap(task: TaskExecutor): d_2 {
        return cachedBitmap(task) ?: run {
            val bitmap = when (val style = task.style) {
                is AvatarStyle.Circle -> avatarCreator.placeholder(task.size, task.color, placeholderText(task.userId))
                is AvatarStyle.Rounded -> avatarCreator.placeholderRounded(task.size, style.radius, task.color, placeholderText(task.userId))
            }
            // The placeholder reports the parsed task url, or Uri.EMPTY when there is none, with
            // MEMORY as its source.
            d_2(bitmap, null, task.url?.let { Uri.parse(it) } ?: Uri.EMPTY, ImageManager.From.MEMORY)
        }
    }
}
