package com.yandex.plus.home.api

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** The host's image library, loading an image by URL into a view or as a drawable. */
interface IconLoader {
    fun load(url: String): IconLoadingResult
}

/** One image load. */
interface IconLoadingResult {
    fun into(target: ImageView)

    suspend fun submit(): Drawable
}
