package com.yandex.bank.core.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.yandex.bank.core.design.theme.ThemeUtils
import images.ImageModel

/** Starts loading [imageModel] into the image cache, so that it shows at once later. */
fun preloadImage(imageModel: ImageModel?, context: Context) {
    when (imageModel) {
        is ImageModel.Url -> Glide.with(context.applicationContext).load(imageModel.url).preload()
        is ImageModel.Themed -> preloadImage(if (ThemeUtils.isDarkTheme(context)) imageModel.pair.dark else imageModel.pair.light, context)
        else -> Unit
    }
}
