package com.yandex.bank.core.utils.ext

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import loading.ImageResize
import scaling.ImageScale

/** A picture loaded off the main thread. */
class LoadedImage(val drawable: Drawable)

/** Loads the picture at [url] fitted as [resize] says; null when it cannot be loaded. Blocks: call it off the main thread. */
fun loadImage(url: String?, resize: ImageResize, context: Context): LoadedImage? = runCatching {
    val scale = when (resize.imageScale) {
        ImageScale.Fit -> FitCenter()
        ImageScale.Crop -> CenterCrop()
    }
    val request = Glide.with(context).asDrawable().load(url)
    val corners = resize.cornerRadius?.let { context.resources.getDimensionPixelSize(it) }
    (if (corners != null) request.transform(scale, RoundedCorners(corners)) else request.transform(scale)).submit().get()
}.getOrNull()?.let(::LoadedImage)
