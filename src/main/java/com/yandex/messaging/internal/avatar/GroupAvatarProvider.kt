/*
 * Builds group avatar bitmaps by drawing the shared group icon through AvatarDrawable, and caches
 * each result by size and color key.
 */
package com.yandex.messaging.internal.avatar

import android.app.Activity
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import android.util.LruCache
import ru.yandex.mobile.gasstations.R

class GroupAvatarProvider(
    private val avatarCreator: AvatarCreator,
    private val activity: Activity,
) {
    /**
     * The drawable is loaded once on first use. A missing resource throws IllegalStateException
     * rather than yielding an avatar without the icon.
     */
    private val groupDrawable by lazy {
        ContextCompat.getDrawable(activity, R.drawable.msg_ic_group)
            ?: throw IllegalStateException("no drawable")
    }

    /**
     * Holds up to 32 bitmaps. Since sizeOf is not overridden, entries are counted one each
     * whatever their pixel size.
     */
    private val bitmapCache = LruCache<Key, Bitmap>(32)

    fun getAvatarBitmap(size: Int, colorKey: String): Bitmap {
        val cacheKey = Key(size = size, colorKey = colorKey)
        var bitmap = bitmapCache.get(cacheKey)
        if (bitmap == null) {
            bitmap = AvatarDrawable.create(activity, colorKey, null, groupDrawable, 10)
                .toBitmap(size, size, Bitmap.Config.ARGB_8888)
            bitmapCache.put(cacheKey, bitmap)
        }
        return bitmap
    }

    data class Key(
        val size: Int,
        val colorKey: String
    )
}
